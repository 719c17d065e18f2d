/*
 * Stand-in backend: start, sign-in and account endpoints.
 */
package stubserver;

import java.util.Map;

import stubserver.ApiServer.Reply;

final class AccountApi {
    private AccountApi() {
    }

    static void register(ApiServer server) {
        final Store store = server.store;
        server.route("common/msg.json", request -> {
            store.newSmsCode(request.get("mobile"));
            return Reply.ok(null).message("验证码已发送");
        });
        server.route("login.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "phone", request.get("mobile"));
            if (doctor == null || doctor.get("_password") == null || !doctor.get("_password").equals(request.get("password"))) {
                return Reply.fail("0", "账号或密码错误");
            }
            Reply reply = Reply.ok(Endpoints.user(doctor));
            if (!Boolean.TRUE.equals(doctor.get("_completed"))) {
                reply.code = "30006";
                reply.message = "请完善个人资料";
            }
            return reply;
        });
        server.route("device/bind.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "id", request.get("memberId"));
            if (doctor == null) {
                return Reply.fail("-2", "登录异常");
            }
            doctor.put("_clientId", request.get("sn"));
            return Reply.ok(null);
        });
        server.route("im/getUserSig.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "easemobId", request.get("phone"));
            if (doctor == null) {
                return Reply.fail("0", "用户不存在");
            }
            return Reply.ok(Signatures.issue(request.get("phone")));
        });
    }
}
