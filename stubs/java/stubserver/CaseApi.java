/*
 * Stand-in backend: case discussion, experts, orders and payment endpoints.
 */
package stubserver;

final class CaseApi {
    private CaseApi() {
    }

    static void register(ApiServer server) {
    }
}
