/*
 * Stand-in backend: home feed, me tab, messages and notices endpoints.
 */
package stubserver;

final class HomeApi {
    private HomeApi() {
    }

    static void register(ApiServer server) {
    }
}
