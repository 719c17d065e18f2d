/*
 * Stand-in backend: forum endpoints.
 */
package stubserver;

final class BbsApi {
    private BbsApi() {
    }

    static void register(ApiServer server) {
    }
}
