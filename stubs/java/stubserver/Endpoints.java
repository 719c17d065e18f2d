/*
 * Stand-in backend: registers the endpoints of each part of the app, each computing its answer
 * from the Store and the request.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Endpoints {
    private Endpoints() {
    }

    static void register(ApiServer server) {
        AccountApi.register(server);
        HomeApi.register(server);
        CaseApi.register(server);
        DiagnoseApi.register(server);
        WalletApi.register(server);
        BbsApi.register(server);
        TrainingApi.register(server);
        ChatApi.register(server);
    }

    /** A doctor as the app sees it: every column but the server's own ones (those starting with "_"). */
    public static Map<String, Object> user(Map<String, Object> doctor) {
        Map<String, Object> user = new LinkedHashMap<>();
        for (Map.Entry<String, Object> column : doctor.entrySet()) {
            if (!column.getKey().startsWith("_")) {
                user.put(column.getKey(), column.getValue());
            }
        }
        return user;
    }
}
