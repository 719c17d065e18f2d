/*
 * Stand-in backend: patients, diagnoses, consultations and synergy endpoints.
 */
package stubserver;

final class DiagnoseApi {
    private DiagnoseApi() {
    }

    static void register(ApiServer server) {
    }
}
