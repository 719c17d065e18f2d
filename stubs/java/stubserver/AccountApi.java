/*
 * Stand-in backend: start, sign-in and account endpoints (login, push bind, IM signature, SMS
 * codes, activation, password reset, registration, profile completion and editing, the pick lists
 * of titles, hospitals and departments, feedback).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.ApiServer.Reply;

/**
 * Registers handlers on ApiServer. Each handler reads request fields, reads or changes rows of the
 * shared Store (the doctors table and the pick-list tables), and answers with Reply.ok or
 * Reply.fail carrying a code and a message. SMS codes link three flows: common/msg.json creates
 * one for a mobile, and activation, password reset and registration check it with takeSmsCode.
 * Activation issues a token that activate/password.json compares and then removes before it sets
 * the password. areaName loads the app's address files from the working directory the first time
 * it is called and caches the id-to-name map for profile completion, profile edits and area
 * checks.
 */
final class AccountApi {
    /** Area id -> full name, read from the same address data the app ships (res/raw/address*.json). */
    private static Map<String, String> areaNames;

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
        server.route("activate.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "phone", request.get("mobile"));
            if (doctor == null) {
                return Reply.fail("0", "该手机号没有预注册的帐号");
            }
            if (Boolean.TRUE.equals(doctor.get("_activated"))) {
                return Reply.fail("0", "该帐号已激活，请直接登录");
            }
            if (!store.takeSmsCode(request.get("mobile"), request.get("code"))) {
                return Reply.fail("0", "验证码错误");
            }
            String token = UUID.randomUUID().toString();
            doctor.put("_token", token);
            Map<String, Object> user = Endpoints.user(doctor);
            user.put("token", token);
            return Reply.ok(user);
        });
        server.route("activate/password.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "id", request.get("id"));
            if (doctor == null || doctor.get("_token") == null || !doctor.get("_token").equals(request.get("token"))) {
                return Reply.fail("0", "激活信息已失效，请重新激活");
            }
            if (request.get("password", "").isEmpty()) {
                return Reply.fail("0", "请输入密码");
            }
            doctor.put("_password", request.get("password"));
            doctor.put("_activated", true);
            // The profile of a pre-registered account was entered with it: nothing is left to complete.
            doctor.put("_completed", true);
            doctor.put("status", "1");
            doctor.remove("_token");
            return Reply.ok(null).message("密码设置成功");
        });
        server.route("reset/password.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "phone", request.get("mobile"));
            if (doctor == null || !Boolean.TRUE.equals(doctor.get("_activated"))) {
                return Reply.fail("0", "该手机号未注册或未激活");
            }
            if (request.get("password", "").isEmpty()) {
                return Reply.fail("0", "请输入新密码");
            }
            if (!store.takeSmsCode(request.get("mobile"), request.get("code"))) {
                return Reply.fail("0", "验证码错误");
            }
            doctor.put("_password", request.get("password"));
            return Reply.ok(null).message("密码修改成功");
        });
        server.route("register.json", request -> {
            String mobile = request.get("mobile", "");
            if (mobile.isEmpty() || request.get("password", "").isEmpty()) {
                return Reply.fail("0", "请输入手机号和密码");
            }
            if (store.find("doctors", "phone", mobile) != null) {
                return Reply.fail("0", "该手机号已注册");
            }
            if (!store.takeSmsCode(mobile, request.get("code"))) {
                return Reply.fail("0", "验证码错误");
            }
            Map<String, Object> doctor = store.insert("doctors", Store.row("phone", mobile, "_password", request.get("password"),
                    "_completed", false, "_activated", true, "nickname", "", "avatar", "", "sex", 0, "token", "",
                    "hospitalId", "", "hospitalName", "", "departmentId", 0, "departmentName", "", "titleId", "", "titleName", "",
                    "areaId", "", "areaName", "", "email", "", "qq", "", "goodat", "", "background", "",
                    "synergyScore", "0", "inviteCount", "0", "reviewCount", "0", "status", "0", "childrens", new ArrayList<Object>()));
            doctor.put("easemobId", "doctor" + doctor.get("id"));
            doctor.put("synergyNo", String.valueOf(10000 + (Integer) doctor.get("id")));
            return Reply.ok(null).message("注册成功，请登录后完善资料");
        });
        server.route("info/complete.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "id", request.get("id"));
            if (doctor == null) {
                return Reply.fail("-2", "登录异常");
            }
            Map<String, Object> hospital = store.find("hospitals", "id", request.get("hospitalId"));
            Map<String, Object> department = store.find("departments", "id", request.get("deparmentId"));
            Map<String, Object> title = store.find("titles", "id", request.get("titleId"));
            List<String> avatar = request.fileUrls("avatar");
            if (request.get("nickname", "").isEmpty() || hospital == null || department == null || title == null
                    || avatar.isEmpty() || areaName(request.get("areaId")) == null) {
                return Reply.fail("0", "资料不完整");
            }
            doctor.put("nickname", request.get("nickname"));
            doctor.put("avatar", avatar.get(0));
            doctor.put("sex", request.getInt("sex", 0));
            doctor.put("hospitalId", Store.text(hospital.get("id")));
            doctor.put("hospitalName", hospital.get("name"));
            doctor.put("departmentId", department.get("id"));
            doctor.put("departmentName", department.get("name"));
            doctor.put("titleId", Store.text(title.get("id")));
            doctor.put("titleName", title.get("name"));
            doctor.put("areaId", request.get("areaId"));
            doctor.put("areaName", areaName(request.get("areaId")));
            doctor.put("qq", request.get("qq", ""));
            List<Object> childrens = new ArrayList<>();
            for (String id : request.get("childDepartmentIds", "").split(",")) {
                Map<String, Object> child = store.find("departments", "id", id.trim());
                if (child != null) {
                    childrens.add(Store.row("id", child.get("id"), "name", child.get("name")));
                }
            }
            doctor.put("childrens", childrens);
            // No reviewer works here: the submitted profile is accepted at once.
            doctor.put("_completed", true);
            doctor.put("status", "1");
            return Reply.ok(null).message("资料已提交");
        });
        server.route("titles.json", request -> Reply.ok(idNames(store.table("titles"))));
        server.route("hospitals.json", request -> {
            String areaId = request.get("areaId", "");
            // A city id (…00, used when the area has no regions) covers the hospitals of its regions.
            String prefix = areaId.endsWith("00") ? areaId.replaceAll("0+$", "") : null;
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> hospital : store.table("hospitals")) {
                String at = Store.text(hospital.get("areaId"));
                if (areaId.isEmpty() || areaId.equals(at) || (prefix != null && !prefix.isEmpty() && at != null && at.startsWith(prefix))) {
                    found.add(hospital);
                }
            }
            return Reply.ok(idNames(found));
        });
        server.route("departments.json", request -> Reply.ok(idNames(store.findAll("departments", "parentId", request.get("parentId", "")))));
        server.route("personal/info.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "id", request.get("id"));
            if (doctor == null) {
                return Reply.fail("-2", "登录异常");
            }
            Map<String, Object> user = Endpoints.user(doctor);
            // another doctor's profile (DoctorDetailsUI) also says whether the viewer is a friend
            int viewer = request.getInt("doctorId", -1);
            if (viewer >= 0) {
                user.putAll(ChatApi.friendship(store, viewer, ((Number) doctor.get("id")).intValue()));
            }
            return Reply.ok(user);
        });
        server.route("personal/update.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "id", request.get("doctorId"));
            if (doctor == null) {
                return Reply.fail("-2", "登录异常");
            }
            for (String field : new String[]{"phone", "email", "nickname", "goodat", "background"}) {
                String value = request.get(field);
                if (value == null) {
                    continue;
                }
                if ("phone".equals(field)) {
                    Map<String, Object> other = store.find("doctors", "phone", value);
                    if (other != null && other != doctor) {
                        return Reply.fail("0", "该手机号已被使用");
                    }
                }
                doctor.put(field, value);
            }
            if (request.get("areaId") != null) {
                if (areaName(request.get("areaId")) == null) {
                    return Reply.fail("0", "地区不存在");
                }
                doctor.put("areaId", request.get("areaId"));
                doctor.put("areaName", areaName(request.get("areaId")));
            }
            if (!request.fileUrls("avatar").isEmpty()) {
                doctor.put("avatar", request.fileUrls("avatar").get(0));
            }
            // The app reads object as a string holding a whole answer again (InfoEditUI.update).
            return Reply.ok(ApiServer.GSON.toJson(Reply.ok(Endpoints.user(doctor)).message("修改成功"))).message("修改成功");
        });
        server.route("common/feedback.json", request -> {
            if (request.get("content", "").trim().isEmpty()) {
                return Reply.fail("0", "请输入反馈内容");
            }
            Map<String, Object> doctor = store.find("doctors", "phone", request.get("mobile"));
            store.insert("feedback", Store.row("mobile", request.get("mobile"), "doctorId", doctor == null ? null : doctor.get("id"),
                    "content", request.get("content"), "createDate", System.currentTimeMillis()));
            return Reply.ok(null).message("感谢您的反馈");
        });
    }

    private static List<Map<String, Object>> idNames(List<Map<String, Object>> rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            list.add(Store.row("id", Store.text(row.get("id")), "name", row.get("name")));
        }
        return list;
    }

    /** The full name of a city or region id of the app's address data, or null for an unknown id. */
    static synchronized String areaName(String areaId) throws Exception {
        if (areaNames == null) {
            Map<String, String> names = new HashMap<>();
            for (String file : new String[]{"address.json", "address1.json", "address2.json"}) {
                File raw = new File(System.getProperty("user.dir"), "src/main/res/raw/" + file);
                JsonArray provinces = new JsonParser().parse(new String(Files.readAllBytes(raw.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
                for (JsonElement province : provinces) {
                    for (JsonElement city : array(province.getAsJsonObject(), "city")) {
                        names.put(city.getAsJsonObject().get("id").getAsString(), city.getAsJsonObject().get("fullName").getAsString());
                        for (JsonElement region : array(city.getAsJsonObject(), "region")) {
                            names.put(region.getAsJsonObject().get("id").getAsString(), region.getAsJsonObject().get("fullName").getAsString());
                        }
                    }
                }
            }
            areaNames = names;
        }
        return areaId == null ? null : areaNames.get(areaId);
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }
}
