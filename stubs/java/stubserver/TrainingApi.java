/*
 * Stand-in backend: training college endpoints.
 */
package stubserver;

final class TrainingApi {
    private TrainingApi() {
    }

    static void register(ApiServer server) {
    }
}
