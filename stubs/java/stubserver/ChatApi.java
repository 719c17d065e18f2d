/*
 * Stand-in backend: chat, friends, groups and push endpoints.
 * Tables: friendGroups {id, doctorId, name, _default}, friends {id, doctorId, friendId, groupId,
 * remark} (one row per side), friendNotices (friend requests, noticeType "9"), chatGroups {id
 * (groupId), easemobId, name, admin, type (1 本科 2 本院 3 本地 4 created 5 论坛), members [doctor
 * ids]}. Every chat group is also a group of the IM stand-in (TIMStandIn, group id = easemobId,
 * members = the doctors' easemobIds), kept in step by the endpoints here.
 * Push: push(store, doctorId, notice) hands a notice to the doctor's bound device (doctors column
 * _clientId, set by device/bind.json) through the push stand-in.
 */
package stubserver;

import com.igexin.sdk.PushManager;
import com.tencent.imsdk.TIMStandIn;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Reply;

public final class ChatApi {
    private ChatApi() {
    }

    static void register(ApiServer server) {
        final Store store = server.store;
        for (Map<String, Object> group : store.table("chatGroups")) {
            imGroup(store, group);
        }
        server.route("im/chat/user/info.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "easemobId", request.get("easemobId"));
            if (doctor == null) {
                return Reply.fail("0", "用户不存在");
            }
            return Reply.ok(Store.row("id", doctor.get("id"), "nickname", doctor.get("nickname"), "avatar", doctor.get("avatar"),
                    "hospital", doctor.get("hospitalName"), "easemobId", doctor.get("easemobId")));
        });

        // ---------------------------------------------------------------- friend groups
        server.route("im/group/list.json", request -> {
            int me = request.getInt("doctorId", 0);
            boolean withFriends = "1".equals(request.get("friends"));
            List<Object> groups = new ArrayList<>();
            for (Map<String, Object> group : friendGroups(store, me)) {
                List<Object> friends = new ArrayList<>();
                if (withFriends) {
                    for (Map<String, Object> friend : store.findAll("friends", "groupId", group.get("id"))) {
                        Map<String, Object> doctor = store.find("doctors", "id", friend.get("friendId"));
                        friends.add(Store.row("id", friend.get("id"), "avatar", doctor.get("avatar"), "nickname", doctor.get("nickname"),
                                "remark", friend.get("remark"), "doctorId", doctor.get("id"), "easemobId", doctor.get("easemobId")));
                    }
                }
                groups.add(Store.row("id", group.get("id"), "name", group.get("name"), "friends", friends));
            }
            return Reply.ok(groups);
        });
        server.route("im/group/add.json", request -> {
            String name = request.get("name", "").trim();
            if (name.isEmpty()) {
                return Reply.fail("0", "请输入分组名称");
            }
            store.insert("friendGroups", Store.row("doctorId", request.getInt("doctorId", 0), "name", name, "_default", false));
            return Reply.ok(null).message("添加分组成功");
        });
        server.route("im/group/delete.json", request -> {
            int me = request.getInt("doctorId", 0);
            Map<String, Object> group = store.find("friendGroups", "id", request.get("groupId"));
            if (group == null || Store.text(group.get("doctorId")) == null || me != ((Number) group.get("doctorId")).intValue()) {
                return Reply.fail("0", "分组不存在");
            }
            if (Boolean.TRUE.equals(group.get("_default"))) {
                return Reply.fail("0", "默认分组不能删除");
            }
            Object home = defaultGroup(store, me).get("id");
            for (Map<String, Object> friend : store.findAll("friends", "groupId", group.get("id"))) {
                friend.put("groupId", home);
            }
            store.table("friendGroups").remove(group);
            return Reply.ok(null).message("删除成功");
        });
        server.route("im/friend/set/group.json", request -> {
            int me = request.getInt("doctorId", 0);
            Map<String, Object> friend = friend(store, me, request.getInt("friendId", 0));
            Map<String, Object> group = store.find("friendGroups", "id", request.get("groupId"));
            if (friend == null || group == null || me != ((Number) group.get("doctorId")).intValue()) {
                return Reply.fail("0", "更换分组失败");
            }
            friend.put("groupId", group.get("id"));
            return Reply.ok(null).message("更换成功");
        });
        server.route("im/friend/set/remark.json", request -> {
            Map<String, Object> friend = friend(store, request.getInt("doctorId", 0), request.getInt("friendId", 0));
            if (friend == null) {
                return Reply.fail("0", "对方不是您的好友");
            }
            friend.put("remark", request.get("remark", ""));
            return Reply.ok(null).message("设置成功");
        });

        // ---------------------------------------------------------------- finding and adding friends
        server.route("im/chat/search/doctors.json", request -> {
            int me = request.getInt("doctorId", 0);
            String keyword = request.get("keyword", "");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> doctor : store.table("doctors")) {
                if (((Number) doctor.get("id")).intValue() == me || !Boolean.TRUE.equals(doctor.get("_activated"))) {
                    continue;
                }
                if (contains(doctor.get("nickname"), keyword) || contains(doctor.get("phone"), keyword) || contains(doctor.get("synergyNo"), keyword)) {
                    found.add(Store.row("id", Store.text(doctor.get("id")), "avatar", doctor.get("avatar"), "nickname", doctor.get("nickname"),
                            "title", doctor.get("titleName"), "department", doctor.get("departmentName"), "hospital", doctor.get("hospitalName"),
                            "joined", friend(store, me, ((Number) doctor.get("id")).intValue()) != null ? "1" : "0"));
                }
            }
            return Reply.page(found, request.getInt("pageNumber", 1), request.getInt("pageSize", 30));
        });
        server.route("im/chat/friend/add.json", request -> {
            int me = request.getInt("doctorId", 0);
            int target = request.getInt("targetId", 0);
            Map<String, Object> from = store.find("doctors", "id", me);
            Map<String, Object> to = store.find("doctors", "id", target);
            if (from == null || to == null || me == target) {
                return Reply.fail("0", "医生不存在");
            }
            if (friend(store, me, target) != null) {
                return Reply.fail("0", "你们已经是好友了");
            }
            Map<String, Object> content = Store.row("fromDoctorId", Store.text(me), "targetId", Store.text(target), "type", "9",
                    "avatar", from.get("avatar"), "nickname", from.get("nickname"), "hospital", from.get("hospitalName"),
                    "message", request.get("content", ""));
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String title = from.get("nickname") + " 请求添加您为好友";
            Map<String, Object> notice = store.insert("friendNotices", Store.row("noticeType", "9", "status", "0", "title", title,
                    "createDate", now, "doctorId", Store.text(target), "pushDate", now, "bizzId", Store.text(me),
                    "content", ApiServer.GSON.toJson(content), "targetType", "1", "_from", me));
            notice.put("bizzId", Store.text(notice.get("id")));
            push(store, target, Store.row("noticeType", "9", "title", title, "message", title, "fromDoctorId", Store.text(me),
                    "targetId", Store.text(target), "nickname", from.get("nickname"), "avatar", from.get("avatar"),
                    "hospital", from.get("hospitalName"), "status", 0, "isRead", false));
            return Reply.ok(null).message("好友申请已发送");
        });
        server.route("notice/add_friend.json", request -> {
            List<Map<String, Object>> mine = new ArrayList<>(store.findAll("friendNotices", "doctorId", request.get("doctorId")));
            Collections.reverse(mine);
            List<Object> answer = new ArrayList<>();
            for (Map<String, Object> notice : mine) {
                answer.add(Endpoints.user(notice));
            }
            return Reply.ok(answer);
        });
        server.route("im/chat/add/friend/feedback.json", request -> {
            int me = request.getInt("doctorId", 0);
            Map<String, Object> notice = store.find("friendNotices", "id", request.get("noticeId"));
            if (notice == null || !Store.text(me).equals(notice.get("doctorId"))) {
                return Reply.fail("0", "申请不存在");
            }
            if (!"1".equals(request.get("operate"))) {
                return Reply.fail("0", "操作无效");
            }
            int from = ((Number) notice.get("_from")).intValue();
            if (friend(store, me, from) == null) {
                store.insert("friends", Store.row("doctorId", me, "friendId", from, "groupId", defaultGroup(store, me).get("id"), "remark", ""));
                store.insert("friends", Store.row("doctorId", from, "friendId", me, "groupId", defaultGroup(store, from).get("id"), "remark", ""));
            }
            notice.put("status", "1");
            return Reply.ok(null).message("已添加");
        });

        // ---------------------------------------------------------------- chat groups
        server.route("im/chat/group/create.json", request -> {
            int me = request.getInt("doctorId", 0);
            List<Object> members = new ArrayList<>();
            members.add(me);
            for (String id : request.get("targetIds", "").split(",")) {
                Map<String, Object> doctor = store.find("doctors", "id", id.trim());
                if (doctor != null && !members.contains(doctor.get("id"))) {
                    members.add(doctor.get("id"));
                }
            }
            String name = request.get("groupName", "").trim();
            if (name.isEmpty() || members.size() < 2) {
                return Reply.fail("0", name.isEmpty() ? "请输入群昵称" : "请选择群成员");
            }
            Map<String, Object> group = store.insert("chatGroups", Store.row("easemobId", null, "name", name, "admin", me,
                    "type", request.getInt("type", 4), "members", members));
            group.put("easemobId", "group" + group.get("id"));
            imGroup(store, group);
            return Reply.ok(Store.row("easemobId", group.get("easemobId"), "groupId", group.get("id"))).message("创建成功");
        });
        server.route("im/chat/group/info.json", request -> {
            Map<String, Object> group = group(store, "easemobId", request.get("easemobId"));
            if (group == null) {
                return Reply.fail("0", "群不存在");
            }
            imGroup(store, group);
            List<Object> images = new ArrayList<>();
            for (Object id : members(group)) {
                Map<String, Object> doctor = store.find("doctors", "id", id);
                if (images.size() < 5 && doctor != null) {
                    images.add(Store.text(doctor.get("avatar")) == null ? "" : doctor.get("avatar"));
                }
            }
            return Reply.ok(Store.row("easemobId", group.get("easemobId"), "groupId", group.get("id"), "name", group.get("name"),
                    "admin", group.get("admin"), "count", members(group).size(), "images", images));
        });
        server.route("im/chat/group/members.json", request -> {
            Map<String, Object> group = group(store, "groupId", request.get("groupId"));
            if (group == null) {
                return Reply.fail("0", "群不存在");
            }
            List<Object> answer = new ArrayList<>();
            for (Object id : members(group)) {
                Map<String, Object> doctor = store.find("doctors", "id", id);
                answer.add(Store.row("easemobId", doctor.get("easemobId"), "id", doctor.get("id"), "avatar", doctor.get("avatar"),
                        "nickname", doctor.get("nickname")));
            }
            return Reply.ok(answer);
        });
        server.route("im/chat/group/add/member.json", request -> {
            Map<String, Object> group = store.find("chatGroups", "id", request.get("groupId"));
            if (group == null || request.getInt("doctorId", 0) != ((Number) group.get("admin")).intValue()) {
                return Reply.fail("0", group == null ? "群不存在" : "只有群主可以邀请成员");
            }
            List<String> added = new ArrayList<>();
            for (String id : request.get("targetIds", "").split(",")) {
                Map<String, Object> doctor = store.find("doctors", "id", id.trim());
                if (doctor != null && !members(group).contains(doctor.get("id"))) {
                    members(group).add(doctor.get("id"));
                    added.add((String) doctor.get("easemobId"));
                }
            }
            if (added.isEmpty()) {
                return Reply.fail("0", "请选择您要邀请的成员");
            }
            imGroup(store, group);
            TIMStandIn.addGroupMembers((String) group.get("easemobId"), added);
            return Reply.ok(null).message("邀请成功");
        });
        server.route("im/chat/group/delete/member.json", request -> {
            Map<String, Object> group = store.find("chatGroups", "id", request.get("groupId"));
            int admin = group == null ? 0 : ((Number) group.get("admin")).intValue();
            int target = request.getInt("targetIds", 0);
            if (group == null || request.getInt("doctorId", 0) != admin) {
                return Reply.fail("0", group == null ? "群不存在" : "只有群主可以删除成员");
            }
            Map<String, Object> doctor = store.find("doctors", "id", target);
            if (target == admin || doctor == null || !members(group).remove((Object) target)) {
                return Reply.fail("0", "该医生不是群成员");
            }
            imGroup(store, group);
            TIMStandIn.removeGroupMembers((String) group.get("easemobId"), Collections.singletonList((String) doctor.get("easemobId")));
            return Reply.ok(null).message("删除成功");
        });
        server.route("im/chat/group/exit.json", request -> {
            Map<String, Object> group = store.find("chatGroups", "id", request.get("groupId"));
            int me = request.getInt("doctorId", 0);
            Map<String, Object> doctor = store.find("doctors", "id", me);
            if (group == null || doctor == null || !members(group).remove((Object) me)) {
                return Reply.fail("0", "您不在该群中");
            }
            imGroup(store, group);
            TIMStandIn.removeGroupMembers((String) group.get("easemobId"), Collections.singletonList((String) doctor.get("easemobId")));
            if (members(group).isEmpty()) {
                store.table("chatGroups").remove(group);
                TIMStandIn.dismissGroup((String) group.get("easemobId"));
            } else if (me == ((Number) group.get("admin")).intValue()) {
                group.put("admin", members(group).get(0));
            }
            return Reply.ok(null).message("已退出该群");
        });
        server.route("im/chat/groups.json", request -> {
            Integer me = request.getInt("doctorId", 0);
            List<Object> answer = new ArrayList<>();
            List<Map<String, Object>> groups = new ArrayList<>(store.findAll("chatGroups", "type", request.get("type")));
            for (Map<String, Object> bbs : "5".equals(request.get("type")) ? store.table("bbs") : new ArrayList<Map<String, Object>>()) {
                groups.add(group(store, "groupId", bbs.get("groupId")));
            }
            for (Map<String, Object> group : groups) {
                if (group != null && members(group).contains(me)) {
                    imGroup(store, group);
                    Map<String, Object> owner = store.find("doctors", "id", group.get("admin"));
                    answer.add(Store.row("easemobId", group.get("easemobId"), "groupId", Store.text(group.get("id")),
                            "groupName", group.get("name"), "owner", owner == null ? "" : owner.get("nickname")));
                }
            }
            return Reply.ok(answer);
        });
    }

    /**
     * Hands a notice (the fields of the app's bean.Notice) to the doctor's bound device; false when
     * no device is bound to that doctor or the push stand-in has no such client here.
     */
    public static boolean push(Store store, Object doctorId, Map<String, Object> notice) {
        Map<String, Object> doctor = store.find("doctors", "id", doctorId);
        Object clientId = doctor == null ? null : doctor.get("_clientId");
        return clientId != null && PushManager.deliver(String.valueOf(clientId), ApiServer.GSON.toJson(notice).getBytes(StandardCharsets.UTF_8));
    }

    /** The doctor rows of me's friends (for doctor/list.json type 5), in the order they became friends. */
    public static List<Map<String, Object>> friendsOf(Store store, Object me) {
        List<Map<String, Object>> doctors = new ArrayList<>();
        for (Map<String, Object> friend : store.findAll("friends", "doctorId", me)) {
            doctors.add(store.find("doctors", "id", friend.get("friendId")));
        }
        return doctors;
    }

    /** What viewer sees of viewed on a profile (personal/info.json): frineds, groupName, frinedRemark. */
    public static Map<String, Object> friendship(Store store, int viewer, int viewed) {
        Map<String, Object> friend = friend(store, viewer, viewed);
        Map<String, Object> group = friend == null ? null : store.find("friendGroups", "id", friend.get("groupId"));
        return Store.row("frineds", friend != null, "groupName", group == null ? "" : group.get("name"),
                "frinedRemark", friend == null ? "" : friend.get("remark"));
    }

    private static Map<String, Object> friend(Store store, int me, int other) {
        for (Map<String, Object> friend : store.findAll("friends", "doctorId", me)) {
            if (((Number) friend.get("friendId")).intValue() == other) {
                return friend;
            }
        }
        return null;
    }

    /** me's friend groups, the default one first (made when missing). */
    private static List<Map<String, Object>> friendGroups(Store store, int me) {
        List<Map<String, Object>> groups = new ArrayList<>();
        groups.add(defaultGroup(store, me));
        for (Map<String, Object> group : store.findAll("friendGroups", "doctorId", me)) {
            if (!groups.contains(group)) {
                groups.add(group);
            }
        }
        return groups;
    }

    private static Map<String, Object> defaultGroup(Store store, int me) {
        for (Map<String, Object> group : store.findAll("friendGroups", "doctorId", me)) {
            if (Boolean.TRUE.equals(group.get("_default"))) {
                return group;
            }
        }
        return store.insert("friendGroups", Store.row("doctorId", me, "name", "我的好友", "_default", true));
    }

    /**
     * The chat group (chatGroups row) with that IM id ("easemobId") or group id ("groupId"), else
     * the group chat of the forum (bbs row of BbsApi: admins and followers, the first admin heads it).
     */
    private static Map<String, Object> group(Store store, String key, Object value) {
        Map<String, Object> group = store.find("chatGroups", "groupId".equals(key) ? "id" : key, value);
        Map<String, Object> bbs = group != null ? null : store.find("bbs", key, value);
        if (bbs == null || bbs.get("easemobId") == null) {
            return group;
        }
        List<Object> members = new ArrayList<>();
        for (Object admin : (List<?>) bbs.get("_admins")) {
            members.add(((Number) admin).intValue());
        }
        for (Map<String, Object> follow : store.findAll("bbs_follows", "bbsId", bbs.get("id"))) {
            Map<String, Object> doctor = store.find("doctors", "id", follow.get("doctorId"));
            if (doctor != null && !members.contains(doctor.get("id"))) {
                members.add(doctor.get("id"));
            }
        }
        return Store.row("id", Integer.valueOf(Store.text(bbs.get("groupId"))), "easemobId", bbs.get("easemobId"), "name", bbs.get("name"),
                "admin", members.isEmpty() ? 0 : members.get(0), "type", 5, "members", members);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> members(Map<String, Object> group) {
        return (List<Object>) group.get("members");
    }

    /** Makes the IM stand-in hold the group as the store does (when it does not hold it yet). */
    private static void imGroup(Store store, Map<String, Object> group) {
        String imId = (String) group.get("easemobId");
        if (TIMStandIn.hasGroup(imId)) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Object id : members(group)) {
            Map<String, Object> doctor = store.find("doctors", "id", id);
            if (doctor != null) {
                ids.add((String) doctor.get("easemobId"));
            }
        }
        Map<String, Object> admin = store.find("doctors", "id", group.get("admin"));
        TIMStandIn.createGroup(imId, (String) group.get("name"), admin == null ? null : (String) admin.get("easemobId"), ids);
    }

    private static boolean contains(Object value, String keyword) {
        return value != null && !keyword.isEmpty() && String.valueOf(value).contains(keyword);
    }
}
