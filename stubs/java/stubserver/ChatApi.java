/*
 * Stand-in backend: chat, friends, groups and push endpoints.
 */
package stubserver;

final class ChatApi {
    private ChatApi() {
    }

    static void register(ApiServer server) {
    }
}
