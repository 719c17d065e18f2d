/*
 * Stand-in backend: home feed, me tab, messages and notices endpoints.
 *
 * Table "notices" (one row per notice to one doctor; other parts add rows through notify(...)):
 *   id, doctorId (the receiver), noticeType (the app's noticeType: "1" system, "2" team, "3"/"4" post,
 *   "10"/"11"/"15"/"16" case, "12"/"13" article, "14" new post), title, date ("yyyy-MM-dd HH:mm:ss"),
 *   status ("0" unread, "1" read or accepted, "2" deleted or ignored), bizzId (the case, post or
 *   article it is about; for team invites the inviter's id), ownerId (for case notices: the doctor
 *   whose case it is), content (map: message, nickname, avatar, hospital, department, fromDoctorId,
 *   targetId, postId, sourceDoctor, teamType, title).
 *   notify(...) also pushes the notice to the doctor's bound device (device/bind.json).
 * Tables "wallets" (doctorId, total, unwithdrawal) and "coupons" (doctorId, name, amount,
 * condition, count, surplusCount, effectiveDate, remark, type; unused while surplusCount > 0 and
 * effectiveDate not past) are shared with the wallet screens; "teamMembers" (doctorId invites
 * targetId into its team of type, operate 0 pending / 1 joined) with the team screens. The hot list
 * reads the forum's posts and the training's training_articles (bought: TrainingApi.mayRead).
 */
package stubserver;

import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Reply;

final class HomeApi {
    static final List<String> CASE_TYPES = Arrays.asList("10", "11", "15", "16");

    private HomeApi() {
    }

    static void register(ApiServer server) {
        final Store store = server.store;
        server.route("common/advertise.json", request -> {
            List<Map<String, Object>> banners = new ArrayList<>();
            for (Map<String, Object> ad : store.findAll("advertise", "adPosition", request.get("adPosition"))) {
                banners.add(Store.row("image", ad.get("image"), "url", ad.get("url"), "title", ad.get("title")));
            }
            return Reply.ok(banners);
        });
        server.route("home/datas.json", request -> {
            String me = request.get("doctorId");
            if (store.find("doctors", "id", me) == null) {
                return Reply.fail("-2", "登录异常");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("myCase", caseSection(store, me, true));
            data.put("myPartake", caseSection(store, me, false));
            data.put("posts", hotPosts(store, me));
            int newer = 0;
            for (Map<String, Object> notice : store.findAll("notices", "doctorId", me)) {
                if (CASE_TYPES.contains(Store.text(notice.get("noticeType"))) && request.get("lastTime") != null
                        && Store.text(notice.get("date")).compareTo(request.get("lastTime")) > 0) {
                    newer++;
                }
            }
            data.put("seminarsCount", String.valueOf(newer));
            return Reply.ok(data);
        });
        server.route("notice/read.json", request -> {
            List<String> types = request.get("type", "").equals("3") ? Arrays.asList("3", "4")
                    : request.get("type", "").equals("5") ? Arrays.asList("12", "13") : CASE_TYPES;
            for (Map<String, Object> notice : store.findAll("notices", "doctorId", request.get("doctorId"))) {
                if (types.contains(Store.text(notice.get("noticeType"))) && Store.text(notice.get("bizzId")).equals(request.get("bizzId"))
                        && !"2".equals(Store.text(notice.get("status")))) {
                    notice.put("status", request.get("status", "1"));
                }
            }
            return Reply.ok(null);
        });
        server.route("wallet/total.json", request -> {
            Map<String, Object> wallet = store.find("wallets", "doctorId", request.get("doctorId"));
            return Reply.ok(Store.row("total", wallet == null ? "0.00" : Store.text(wallet.get("total")),
                    "unwithdrawal", wallet == null ? "0.00" : Store.text(wallet.get("unwithdrawal"))));
        });
        server.route("coupon/total.json", request -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int unused = 0;
            for (Map<String, Object> coupon : store.findAll("coupons", "doctorId", request.get("doctorId"))) {
                if (Double.parseDouble(Store.text(coupon.get("surplusCount"))) > 0 && Store.text(coupon.get("effectiveDate")).compareTo(today) >= 0) {
                    unused++;
                }
            }
            return Reply.ok(Store.row("total", String.valueOf(unused)));
        });
        server.route("notice/system_and_team.json", request -> {
            List<Map<String, Object>> system = new ArrayList<>();
            List<Map<String, Object>> team = new ArrayList<>();
            for (Map<String, Object> notice : newestFirst(store.findAll("notices", "doctorId", request.get("doctorId")))) {
                String type = Store.text(notice.get("noticeType"));
                if ("2".equals(Store.text(notice.get("status"))) && "1".equals(type) || !"1".equals(type) && !"2".equals(type)) {
                    continue;
                }
                Map<String, Object> content = content(notice);
                Map<String, Object> item = Store.row("id", notice.get("id"), "status", notice.get("status"), "date", notice.get("date"),
                        "title", notice.get("title"), "bizzId", notice.get("bizzId"));
                if ("1".equals(type)) {
                    item.put("content", Store.row("content", content.get("message")));
                    system.add(item);
                } else {
                    content.put("noticeType", type);
                    item.put("content", content);
                    team.add(item);
                }
            }
            return Reply.ok(Store.row("systemNotices", system, "teamNotices", team));
        });
        server.route("team/invite/operate.json", request -> {
            Map<String, Object> notice = store.find("notices", "id", request.get("noticeId"));
            String status = request.get("status");
            if (notice == null || !"2".equals(Store.text(notice.get("noticeType"))) || !Store.text(notice.get("doctorId")).equals(request.get("targetId"))
                    || !"1".equals(status) && !"2".equals(status)) {
                return Reply.fail("0", "邀请不存在");
            }
            if (!"0".equals(Store.text(notice.get("status")))) {
                return Reply.fail("0", "该邀请已处理");
            }
            notice.put("status", status);
            Map<String, Object> member = null;
            for (Map<String, Object> row : store.findAll("teamMembers", "doctorId", request.get("doctorId"))) {
                if (Store.text(row.get("targetId")).equals(request.get("targetId")) && Store.text(row.get("type")).equals(request.get("type"))) {
                    member = row;
                }
            }
            if ("1".equals(status) && member == null) {
                store.insert("teamMembers", Store.row("doctorId", request.getInt("doctorId", 0), "targetId", request.getInt("targetId", 0),
                        "type", request.get("type"), "operate", 1));
            } else if ("1".equals(status)) {
                member.put("operate", 1);
            } else if (member != null) {
                store.table("teamMembers").remove(member);
            }
            return Reply.ok(null).message("1".equals(status) ? "已添加" : "已忽略");
        });
    }

    /**
     * Adds a notice for a doctor and pushes it to the device bound to that doctor (device/bind.json),
     * as the real server does through Getui. For other parts of the stand-in (team invites, case events).
     */
    static Map<String, Object> notify(Store store, Object doctorId, String type, String title, Object bizzId, Object ownerId,
                                      Map<String, Object> content) {
        Map<String, Object> notice = store.insert("notices", Store.row("doctorId", doctorId, "noticeType", type, "title", title,
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "status", "0",
                "bizzId", Store.text(bizzId), "ownerId", ownerId, "content", content));
        Map<String, Object> doctor = store.find("doctors", "id", doctorId);
        if (doctor != null && doctor.get("_clientId") != null) {
            PushManager.deliver(Store.text(doctor.get("_clientId")), ApiServer.GSON.toJson(payload(notice)).getBytes(StandardCharsets.UTF_8));
        }
        return notice;
    }

    /** The Getui payload the app parses as bean/Notice. */
    static Map<String, Object> payload(Map<String, Object> notice) {
        Map<String, Object> payload = content(notice);
        payload.put("noticeType", notice.get("noticeType"));
        payload.put("title", notice.get("title"));
        payload.put("content", payload.get("message"));
        payload.put("targetId", Store.text(notice.get("doctorId")));
        if (payload.get("postId") == null) {
            payload.put("postId", notice.get("bizzId"));
        }
        return payload;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> content(Map<String, Object> notice) {
        Object content = notice.get("content");
        return content instanceof Map ? new LinkedHashMap<>((Map<String, Object>) content) : new LinkedHashMap<String, Object>();
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> notices) {
        notices.sort(Comparator.comparing((Map<String, Object> n) -> Store.text(n.get("date"))).reversed());
        return notices;
    }

    /** A home section: the doctor's case notices grouped per case (own cases or those taken part in), newest first. */
    private static Map<String, Object> caseSection(Store store, String me, boolean own) {
        Map<String, Map<String, Object>> perCase = new LinkedHashMap<>();
        int count = 0;
        for (Map<String, Object> notice : newestFirst(store.findAll("notices", "doctorId", me))) {
            if (!CASE_TYPES.contains(Store.text(notice.get("noticeType"))) || "2".equals(Store.text(notice.get("status")))
                    || me.equals(Store.text(notice.get("ownerId"))) != own) {
                continue;
            }
            String caseId = Store.text(notice.get("bizzId"));
            Map<String, Object> item = perCase.get(caseId);
            if (item == null) {
                item = Store.row("id", notice.get("id"), "title", notice.get("title"), "date", notice.get("date"), "status", notice.get("status"),
                        "bizzId", caseId, "sumNotice", 0, "content", Store.row("content", ApiServer.GSON.toJson(payload(notice))));
                perCase.put(caseId, item);
            }
            if ("0".equals(Store.text(notice.get("status")))) {
                item.put("sumNotice", (Integer) item.get("sumNotice") + 1);
                count++;
            }
        }
        return Store.row("count", count, "notices", new ArrayList<>(perCase.values()));
    }

    /** The three most read forum posts (table posts) and the three most read articles (training_articles), as HomePostBean. */
    private static List<Map<String, Object>> hotPosts(Store store, String me) {
        List<Map<String, Object>> hot = new ArrayList<>();
        for (String table : new String[]{"posts", "training_articles"}) {
            boolean article = table.equals("training_articles");
            List<Map<String, Object>> rows = new ArrayList<>(store.table(table));
            rows.sort(Comparator.comparing((Map<String, Object> r) -> number(r.get("hits"))).reversed());
            for (Map<String, Object> row : rows.subList(0, Math.min(3, rows.size()))) {
                Map<String, Object> doctor = store.find("doctors", "id", row.get("doctorId"));
                boolean hide = doctor == null || "1".equals(Store.text(row.get("hide")));
                String text = Store.text(row.get("content")) == null ? "" : Store.text(row.get("content")).replaceAll("<[^>]*>", "");
                List<?> images = row.get("images") instanceof List ? (List<?>) row.get("images") : new ArrayList<>();
                double fees = article ? number(row.get("fees")) : 0;
                Object created = row.get(article ? "createDate" : "_time");
                hot.add(Store.row("id", Store.text(row.get("id")), "title", row.get("title"), "intro", text.length() > 60 ? text.substring(0, 60) : text,
                        "image", images.isEmpty() ? "" : Store.text(images.get(0)), "type", Store.text(row.get("type")),
                        "status", Store.text(row.get("status")), "articleCategory", article ? Store.text(row.get("articleCategory")) : null,
                        "hits", String.valueOf((int) number(row.get("hits"))), "viewCount", String.valueOf((int) number(row.get("hits"))),
                        "reviews", String.valueOf(store.findAll(article ? "training_reviews" : "post_reviews", article ? "trainingId" : "postId", row.get("id")).size()),
                        "ups", String.valueOf(store.findAll(article ? "training_ups" : "post_ups", article ? "trainingId" : "postId", row.get("id")).size()),
                        "doctorId", Store.text(row.get("doctorId")), "doctorName", hide ? "匿名用户" : doctor.get("nickname"),
                        "doctorTitle", hide ? "" : doctor.get("titleName"), "avatar", hide ? "" : doctor.get("avatar"),
                        "hospitalName", hide ? "" : doctor.get("hospitalName"),
                        "createDate", created instanceof Number ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(((Number) created).longValue())) : Store.text(created),
                        "fees", fees, "free", fees > 0, "purchased", article && fees > 0 && TrainingApi.mayRead(store, row, me), "admin", false));
            }
        }
        return hot;
    }

    private static double number(Object value) {
        try {
            return Double.parseDouble(Store.text(value));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
