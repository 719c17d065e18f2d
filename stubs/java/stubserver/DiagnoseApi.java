/*
 * Stand-in backend: patients, diagnoses, consultations and synergy endpoints.
 *
 * Table "diagnoses" (a patient's diagnosis request): id, sn, createDate, nickname, avatar, age, sex,
 *   areaName, hospital, mobile, zhusu, huanyan, huizhenyaoqiu, fabingshijian, qitabuchong, amount,
 *   images [url], cottoms {shiliQingkA, shiliQingkL, shiliQingkR, deguoJibing [text], cengDebing [text]},
 *   description, newOpinion, examine, huizhenOpinion (the texts the doctors write), and the server's own:
 *   _views [{doctorId, type, status}] (how each doctor sees it: type "1" 初诊, "2" 问诊, "3" 会诊, "4" 转诊,
 *   "5" 复诊; status "1" pending, "2" accepted, "3" refused, "4" finished, "9" summary awaiting agreement),
 *   _publisherId (who asked for the consultation), _consultants [{doctorId, audit ""/"1"/"0"}],
 *   _firstInfo {doctorId, createDate} (author of the data or summary), _zhuanzhen {doctorId, date}, _reason.
 * Table "diagnoseReviews": id, diagnoseId, doctorId, type ("1" doctor, "0" system), content, atIds [id],
 *   images [url], createDate.
 * Table "diagnosePhrases": id, kind ("inspections", "treats", "diagnosis"), name.
 * A doctor's service settings (consDoctor, consultation, consFreeDoctorIds) are read from the wallet's
 * table "serviceSettings" (by doctorId).
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;

final class DiagnoseApi {
    private DiagnoseApi() {
    }

    static void register(ApiServer server) {
        final Store store = server.store;
        server.route("doctor/list.json", request -> store.find("doctors", "id", request.get("doctorId")) == null
                ? Reply.fail("-2", "登录异常") : Reply.ok(doctorList(store, request)));
        server.route("diagnose/counts.json", request -> {
            String me = request.get("doctorId");
            int[] counts = new int[5];
            for (Map<String, Object> diagnose : store.table("diagnoses")) {
                Map<String, Object> view = view(diagnose, me);
                if (view != null && todo(diagnose, view, me)) {
                    counts[listType(Store.text(view.get("type")))]++;
                }
            }
            return Reply.ok(Store.row("count1", "" + counts[1], "count2", "" + counts[2], "count3", "" + counts[3], "count4", "" + counts[4]));
        });
        server.route("diagnose/list.json", request -> {
            String me = request.get("doctorId");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> diagnose : newestFirst(store.table("diagnoses"))) {
                Map<String, Object> view = view(diagnose, me);
                if (view != null && String.valueOf(listType(Store.text(view.get("type")))).equals(request.get("type"))) {
                    List<Object> doctors = new ArrayList<>();
                    for (Map<String, Object> consultant : list(diagnose.get("_consultants"))) {
                        doctors.add(Store.row("avatar", doctor(store, consultant.get("doctorId")).get("avatar")));
                    }
                    rows.add(Store.row("id", Store.text(diagnose.get("id")), "avatar", diagnose.get("avatar"), "images", diagnose.get("images"),
                            "nickname", diagnose.get("nickname"), "areaName", diagnose.get("areaName"), "createDate", diagnose.get("createDate"),
                            "zhusu", diagnose.get("zhusu"), "status", view.get("status"), "doctors", doctors,
                            "commentCount", "" + store.findAll("diagnoseReviews", "diagnoseId", diagnose.get("id")).size()));
                }
            }
            return Reply.page(rows, request.getInt("pageNumber", 1), request.getInt("pageSize", 10));
        });
        server.route("diagnose/detail.json", request -> {
            Map<String, Object> diagnose = store.find("diagnoses", "id", request.get("diagnoseId"));
            Map<String, Object> view = view(diagnose, request.get("doctorId"));
            return view == null ? Reply.fail("0", "诊断不存在") : Reply.ok(detail(store, diagnose, view, request.get("doctorId")));
        });
        server.route("diagnose/reviews.json", request -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> review : newestFirst(store.findAll("diagnoseReviews", "diagnoseId", request.get("diagnoseId")))) {
                rows.add(review(store, review));
            }
            return Reply.page(rows, request.getInt("pageNumber", 1), request.getInt("pageSize", 10));
        });
        server.route("diagnose/review.json", request -> {
            Map<String, Object> diagnose = store.find("diagnoses", "id", request.get("diagnoseId"));
            if (view(diagnose, request.get("doctorId")) == null) {
                return Reply.fail("0", "诊断不存在");
            }
            addReview(store, "diagnoseReviews", "diagnoseId", diagnose.get("id"), request.get("doctorId"), "1", request.get("content", ""),
                    request.get("atId"), request.get("images"));
            return Reply.ok(null).message("评论成功");
        });
        server.route("diagnose/accept.json", request -> {
            Map<String, Object> view = view(store.find("diagnoses", "id", request.get("diagnoseId")), request.get("doctorId"));
            if (view == null || !"1".equals(Store.text(view.get("status")))) {
                return Reply.fail("0", "该诊断已处理");
            }
            view.put("status", "2");
            return Reply.ok(null).message("已接受");
        });
        server.route("diagnose/refuse.json", request -> {
            Map<String, Object> diagnose = store.find("diagnoses", "id", request.get("diagnoseId"));
            Map<String, Object> view = view(diagnose, request.get("doctorId"));
            if (view == null || !"1".equals(Store.text(view.get("status")))) {
                return Reply.fail("0", "该诊断已处理");
            }
            view.put("status", "3");
            diagnose.put("_reason", request.get("reason"));
            return Reply.ok(null).message("已拒绝");
        });
        server.route("diagnose/change.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> diagnose = store.find("diagnoses", "id", request.get("diagnoseId"));
            Map<String, Object> view = view(diagnose, me);
            Map<String, Object> target = store.find("doctors", "id", request.get("targetDoctorId"));
            if (view == null || !Arrays.asList("1", "2").contains(Store.text(view.get("status")))) {
                return Reply.fail("0", "该诊断不能转诊");
            }
            if (target == null || view(diagnose, request.get("targetDoctorId")) != null) {
                return Reply.fail("0", "不能转诊给该医生");
            }
            view.put("status", "4");
            views(diagnose).add(Store.row("doctorId", target.get("id"), "type", "4", "status", "1"));
            diagnose.put("_zhuanzhen", Store.row("doctorId", Integer.valueOf(me), "date", now()));
            notifyDoctor(store, target.get("id"), "转诊", doctor(store, me).get("nickname") + "向您转诊了患者" + diagnose.get("nickname"));
            return Reply.ok(null).message("转诊成功");
        });
        server.route("diagnose/consultation/submit.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> diagnose = store.find("diagnoses", "id", request.get("diagnoseId"));
            Map<String, Object> view = view(diagnose, me);
            List<String> ids = ids(request.get("doctorIds"));
            if (view == null || !"2".equals(Store.text(view.get("status"))) || ids.isEmpty()) {
                return Reply.fail("0", "该诊断不能推荐专家");
            }
            for (String id : ids) {
                if (store.find("doctors", "id", id) == null || id.equals(me) || view(diagnose, id) != null) {
                    return Reply.fail("0", "不能推荐该医生");
                }
            }
            diagnose.put("_publisherId", Integer.valueOf(me));
            view.put("type", "3");
            List<Map<String, Object>> consultants = list(diagnose.get("_consultants"));
            for (String id : ids) {
                consultants.add(Store.row("doctorId", Integer.valueOf(id), "audit", ""));
                views(diagnose).add(Store.row("doctorId", Integer.valueOf(id), "type", "3", "status", "2"));
                notifyDoctor(store, id, "会诊邀请", doctor(store, me).get("nickname") + "邀请您会诊患者" + diagnose.get("nickname"));
            }
            diagnose.put("_consultants", consultants);
            return Reply.ok(null).message("推荐成功");
        });
        server.route("diagnose/update.json", request -> {
            Map<String, Object> diagnose = store.find("diagnoses", "id", request.get("diagnoseId"));
            Map<String, Object> view = view(diagnose, request.get("doctorId"));
            if (view == null || !"2".equals(Store.text(view.get("status")))) {
                return Reply.fail("0", "该诊断不能修改");
            }
            diagnose.put("newOpinion", request.get("newOpinion"));
            diagnose.put("description", request.get("description"));
            diagnose.put("_firstInfo", Store.row("doctorId", Integer.valueOf(request.get("doctorId")), "createDate", now()));
            if ("1".equals(request.get("done"))) {
                view.put("status", "4");
                return Reply.ok(null).message("提交成功");
            }
            return Reply.ok(null).message("保存成功");
        });
        server.route("diagnose/cottoms/update.json", request -> {
            Map<String, Object> diagnose = store.find("diagnoses", "id", request.get("diagnoseId"));
            if (view(diagnose, request.get("doctorId")) == null) {
                return Reply.fail("0", "诊断不存在");
            }
            diagnose.put("sex", request.getInt("sex", 0));
            diagnose.put("age", request.get("age"));
            diagnose.put("huanyan", request.get("fabingYanbie"));
            diagnose.put("fabingshijian", request.get("fabingShijian"));
            diagnose.put("zhusu", request.get("bingMiaoshu"));
            Map<String, Object> cottoms = Store.row("shiliQingkA", request.get("shiliQingkA"), "shiliQingkL", request.get("shiliQingkL"),
                    "shiliQingkR", request.get("shiliQingkR"), "deguoJibing", ids(request.get("deguoJibing")), "cengDebing",
                    map(diagnose.get("cottoms")).get("cengDebing"));
            diagnose.put("cottoms", cottoms);
            List<String> images = ids(request.get("images"));
            images.addAll(request.fileUrls("files"));
            diagnose.put("images", images);
            return Reply.ok(null).message("保存成功");
        });
        for (final String kind : new String[]{"inspections", "treats", "diagnosis"}) {
            server.route("diagnose/" + kind + ".json", request -> {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> phrase : store.findAll("diagnosePhrases", "kind", kind)) {
                    rows.add(Store.row("id", Store.text(phrase.get("id")), "name", phrase.get("name")));
                }
                return Reply.ok(rows);
            });
        }
        server.route("diagnose/consultation/summary.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> diagnose = store.find("diagnoses", "id", request.get("diagnoseId"));
            Map<String, Object> view = view(diagnose, me);
            if (view == null || !me.equals(Store.text(diagnose.get("_publisherId")))
                    || !Arrays.asList("2", "9").contains(Store.text(view.get("status")))) {
                return Reply.fail("0", "不能提交会诊总结");
            }
            summarize(store, diagnose, request, "diagnoseReviews", "diagnoseId");
            for (Map<String, Object> other : views(diagnose)) {
                if (!"4".equals(Store.text(other.get("status"))) || Store.text(other.get("doctorId")).equals(me)) {
                    other.put("status", "9");
                }
            }
            return Reply.ok(null).message("提交成功");
        });
        server.route("diagnose/consultation/summary/operate.json", request -> {
            Map<String, Object> diagnose = store.find("diagnoses", "id", request.get("diagnoseId"));
            Map<String, Object> view = view(diagnose, request.get("doctorId"));
            if (view == null || !"9".equals(Store.text(view.get("status"))) || !audit(diagnose, request)) {
                return Reply.fail("0", "该会诊总结不能操作");
            }
            if (allAgreed(diagnose)) {
                for (Map<String, Object> other : views(diagnose)) {
                    if ("9".equals(Store.text(other.get("status")))) {
                        other.put("status", "4");
                    }
                }
            }
            return Reply.ok(null).message("1".equals(request.get("operate")) ? "已同意" : "已拒绝");
        });
        registerSynergy(server, store);
    }

    /**
     * Synergy (协同) on top of the case part's routes (CaseApi, table "cases"): a synergy published
     * from a diagnosis becomes a case first; the summary and the agreements with it are kept on the
     * case row (description, examine, huizhenOpinion, _firstInfo, _consultants, _summaryPending) and
     * shown in the synergy detail; when every expert agrees, the discussion ends as its publisher
     * would end it (synergy/updateStatus.json).
     */
    private static void registerSynergy(ApiServer server, final Store store) {
        final ApiServer.Route caseSave = server.route("synergy/cottoms/save.json");
        final ApiServer.Route casePublish = server.route("synergy/publish.json");
        final ApiServer.Route caseDetail = server.route("synergy/detail.json");
        final ApiServer.Route caseStatus = server.route("synergy/updateStatus.json");
        if (caseSave == null || casePublish == null || caseDetail == null || caseStatus == null) {
            return;
        }
        server.route("synergy/publish.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> diagnose = request.get("id") != null || store.find("cases", "id", request.get("diagnoseId")) != null
                    ? null : store.find("diagnoses", "id", request.get("diagnoseId"));
            if (view(diagnose, me) != null) {
                Map<String, Object> cottoms = map(diagnose.get("cottoms"));
                Reply saved = caseSave.handle(request(request.path, "doctorId", me, "bingMiaoshu", diagnose.get("zhusu"), "buchong", diagnose.get("qitabuchong"),
                        "sex", diagnose.get("sex"), "age", diagnose.get("age"), "fabingYanbie", diagnose.get("huanyan"),
                        "fabingShijian", diagnose.get("fabingshijian"), "shiliQingkL", cottoms.get("shiliQingkL"),
                        "shiliQingkR", cottoms.get("shiliQingkR"), "images", String.join(",", ids(diagnose.get("images")))));
                if (!"1".equals(saved.code)) {
                    return saved;
                }
                request.fields.put("diagnoseId", new ArrayList<>(Collections.singletonList(Store.text(map(saved.object).get("diagnoseId")))));
            }
            Reply published = casePublish.handle(request);
            Map<String, Object> c = "1".equals(published.code) ? store.find("cases", "id", map(published.object).get("synergyId")) : null;
            if (c != null && request.get("requirement") != null) {
                c.put("yaoqiu", request.get("requirement"));
                c.put("memberMobile", request.get("memberMobile"));
            }
            return published;
        });
        server.route("synergy/detail.json", request -> {
            Reply reply = caseDetail.handle(request);
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            if (request.get("type") != null || !"1".equals(reply.code) || c == null) {
                return reply;
            }
            Map<String, Object> info = map(reply.object);
            info.put("description", c.get("description"));
            info.put("examine", c.get("examine"));
            info.put("huizhenOpinion", c.get("huizhenOpinion"));
            info.put("checks", c.get("examine"));
            info.put("opinion", c.get("huizhenOpinion"));
            info.put("firstInfo", firstInfo(store, c));
            if (c.get("_consultants") != null) {
                info.put("doctors", consultants(store, c));
            } else {
                for (Map<String, Object> doctor : list(info.get("doctors"))) {
                    doctor.put("audit", "");
                }
            }
            if (Boolean.TRUE.equals(c.get("_summaryPending"))) {
                info.put("status", "9");
            }
            return reply;
        });
        server.route("synergy/summary.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            Reply detail = caseDetail.handle(request(request.path, "doctorId", me, "synergyId", request.get("synergyId"), "type", "1"));
            Map<String, Object> bean = map(detail.object);
            if (c == null || !"1".equals(detail.code) || !Boolean.TRUE.equals(bean.get("publishMan")) || !"1".equals(bean.get("status"))) {
                return Reply.fail("0", "不能提交会诊总结");
            }
            List<Map<String, Object>> consultants = new ArrayList<>();
            for (Map<String, Object> doctor : list(bean.get("doctors"))) {
                consultants.add(Store.row("doctorId", Integer.valueOf(Store.text(doctor.get("id"))), "audit", ""));
            }
            c.put("_consultants", consultants);
            summarize(store, c, request, "case_reviews", "synergyId");
            c.put("_summaryPending", true);
            return Reply.ok(null).message("提交成功");
        });
        server.route("synergy/summary/operate.json", request -> {
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            if (c == null || !Boolean.TRUE.equals(c.get("_summaryPending")) || !audit(c, request)) {
                return Reply.fail("0", "该会诊总结不能操作");
            }
            if (allAgreed(c)) {
                c.put("_summaryPending", false);
                caseStatus.handle(request(request.path, "doctorId", c.get("doctorId"), "synergyId", c.get("id"), "operate", "2"));
            }
            return Reply.ok(null).message("1".equals(request.get("operate")) ? "已同意" : "已拒绝");
        });
    }

    /** A request made inside the stand-in, to answer through another part's route. */
    private static Request request(String path, Object... namesAndValues) {
        Request request = new Request(path);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                request.fields.put((String) namesAndValues[i], new ArrayList<>(Collections.singletonList(Store.text(namesAndValues[i + 1]))));
            }
        }
        return request;
    }

    /**
     * Doctors to choose from, by tab: 1 same department, 2 same hospital, 3 same area, 4 everyone, 5 contacts
     * (table "friends": doctorId, friendId); without the caller, the doctors whose profile is not completed and those already
     * in the synergy (synergyId, CaseApi's case_doctors) or the chat group (groupId, ChatApi's chatGroups);
     * keyword matches name, hospital, department or title.
     */
    static List<Object> doctorList(Store store, Request request) {
        String me = request.get("doctorId");
        Map<String, Object> self = doctor(store, me);
        List<String> friends = new ArrayList<>();
        List<String> taken = new ArrayList<>();
        for (Map<String, Object> friend : store.findAll("friends", "doctorId", me)) {
            friends.add(Store.text(friend.get("friendId")));
        }
        for (Map<String, Object> invite : store.findAll("case_doctors", "synergyId", request.get("synergyId"))) {
            if (Arrays.asList("unpaid", "invited", "accepted", "askEnd", "ended").contains(Store.text(invite.get("state")))) {
                taken.add(Store.text(invite.get("doctorId")));
            }
        }
        Map<String, Object> group = store.find("chatGroups", "id", request.get("groupId"));
        for (Object member : group == null ? new ArrayList<>() : (List<?>) group.get("members")) {
            taken.add(Store.text(member));
        }
        String keyword = request.get("keyword", "");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> doctor : store.table("doctors")) {
            String id = Store.text(doctor.get("id"));
            boolean inTab;
            switch (request.get("type", "4")) {
                case "1":
                    inTab = same(doctor, self, "departmentId");
                    break;
                case "2":
                    inTab = same(doctor, self, "hospitalId");
                    break;
                case "3":
                    inTab = same(doctor, self, "areaId");
                    break;
                case "5":
                    inTab = friends.contains(id);
                    break;
                default:
                    inTab = true;
            }
            String text = doctor.get("nickname") + " " + doctor.get("hospitalName") + " " + doctor.get("departmentName") + " " + doctor.get("titleName");
            if (!inTab || id.equals(me) || taken.contains(id) || !Boolean.TRUE.equals(doctor.get("_completed")) || !text.contains(keyword)) {
                continue;
            }
            Object price = setting(store, doctor, "consDoctor");
            List<String> free = ids(setting(store, doctor, "consFreeDoctorIds"));
            rows.add(Store.row("id", id, "avatar", doctor.get("avatar"), "nickname", doctor.get("nickname"),
                    "hospital", doctor.get("hospitalName"), "department", doctor.get("departmentName"), "title", doctor.get("titleName"),
                    "amount", new BigDecimal(price == null || Store.text(price).trim().isEmpty() ? "0" : Store.text(price).trim())
                            .setScale(2, RoundingMode.HALF_UP).toPlainString(), "freeDoctor", free.contains(me),
                    "service", !"0".equals(Store.text(setting(store, doctor, "consultation")))));
        }
        return rows;
    }

    /**
     * Adds the summary of a consultation or synergy: the texts, its author, pending audits, a system comment,
     * and a notice to each consultant (a system notice for a diagnosis, a case comment notice for a synergy).
     */
    static void summarize(Store store, Map<String, Object> row, Request request, String reviews, String key) {
        String me = request.get("doctorId");
        row.put("description", request.get("description"));
        row.put("examine", request.get("examine"));
        row.put("huizhenOpinion", request.get("huizhenOpinion"));
        row.put("_firstInfo", Store.row("doctorId", Integer.valueOf(me), "createDate", now()));
        Map<String, Object> author = doctor(store, me);
        for (Map<String, Object> consultant : list(row.get("_consultants"))) {
            consultant.put("audit", "");
            String message = author.get("nickname") + "提交了会诊总结，请确认";
            if ("synergyId".equals(key)) {
                HomeApi.notify(store, consultant.get("doctorId"), "11", "会诊总结", row.get("id"), row.get("doctorId"), Store.row("message", message,
                        "nickname", author.get("nickname"), "avatar", author.get("avatar"), "hospital", author.get("hospitalName"),
                        "fromDoctorId", Store.text(author.get("id")), "postId", Store.text(row.get("id")), "sourceDoctor", author.get("nickname")));
            } else {
                notifyDoctor(store, consultant.get("doctorId"), "会诊总结", message);
            }
        }
        addReview(store, reviews, key, row.get("id"), me, "0",
                doctor(store, me).get("nickname") + "提交了会诊总结，<a href=\"summary\">详情......</a>", null, null);
    }

    /** Records this consultant's answer to the summary; false when the doctor is not a consultant. */
    static boolean audit(Map<String, Object> row, Request request) {
        for (Map<String, Object> consultant : list(row.get("_consultants"))) {
            if (Store.text(consultant.get("doctorId")).equals(request.get("doctorId"))) {
                consultant.put("audit", "1".equals(request.get("operate")) ? "1" : "0");
                return true;
            }
        }
        return false;
    }

    static boolean allAgreed(Map<String, Object> row) {
        for (Map<String, Object> consultant : list(row.get("_consultants"))) {
            if (!"1".equals(Store.text(consultant.get("audit")))) {
                return false;
            }
        }
        return true;
    }

    /** The consultants as ZhenDuanInfo.Doctor rows. */
    static List<Object> consultants(Store store, Map<String, Object> row) {
        List<Object> doctors = new ArrayList<>();
        for (Map<String, Object> consultant : list(row.get("_consultants"))) {
            Map<String, Object> doctor = doctor(store, consultant.get("doctorId"));
            doctors.add(Store.row("id", Store.text(doctor.get("id")), "nickname", doctor.get("nickname"), "avatar", doctor.get("avatar"),
                    "hospital", doctor.get("hospitalName"), "title", doctor.get("titleName"), "department", doctor.get("departmentName"),
                    "audit", consultant.get("audit"), "easemobId", doctor.get("easemobId")));
        }
        return doctors;
    }

    /** ZhenDuanInfo.firstInfo: the author of the data or the summary. */
    static Map<String, Object> firstInfo(Store store, Map<String, Object> row) {
        Map<String, Object> first = map(row.get("_firstInfo"));
        if (first.isEmpty()) {
            return null;
        }
        Map<String, Object> doctor = doctor(store, first.get("doctorId"));
        return Store.row("nickname", doctor.get("nickname"), "hospital", doctor.get("hospitalName"), "avatar", doctor.get("avatar"),
                "createDate", first.get("createDate"), "description", row.get("description"), "newOpinion", row.get("newOpinion"));
    }

    private static Map<String, Object> detail(Store store, Map<String, Object> diagnose, Map<String, Object> view, String me) {
        Map<String, Object> info = Endpoints.user(diagnose);
        boolean publisher = me.equals(Store.text(diagnose.get("_publisherId")));
        List<Map<String, Object>> consultants = list(diagnose.get("_consultants"));
        Object peer = publisher ? (consultants.isEmpty() ? null : consultants.get(0).get("doctorId")) : diagnose.get("_publisherId");
        info.put("type", view.get("type"));
        info.put("status", view.get("status"));
        info.put("publishMan", publisher);
        info.put("easemobId", peer == null ? null : doctor(store, peer).get("easemobId"));
        info.put("doctors", consultants(store, diagnose));
        info.put("doctors2", new ArrayList<>());
        info.put("firstInfo", firstInfo(store, diagnose));
        Map<String, Object> zhuanzhen = map(diagnose.get("_zhuanzhen"));
        if (!zhuanzhen.isEmpty()) {
            Map<String, Object> from = doctor(store, zhuanzhen.get("doctorId"));
            info.put("zhuanzhenDoctor", Store.row("nickname", from.get("nickname"), "hospital", from.get("hospitalName"),
                    "avatar", from.get("avatar"), "date", zhuanzhen.get("date")));
        }
        info.put("checks", diagnose.get("examine"));
        info.put("opinion", diagnose.get("huizhenOpinion"));
        return info;
    }

    /** A review row as ZhenDuanReViewsBean.Reviews reads it; the IM identity is the author's easemobId. */
    static Map<String, Object> review(Store store, Map<String, Object> review) {
        Map<String, Object> author = doctor(store, review.get("doctorId"));
        List<Object> ats = new ArrayList<>();
        for (String id : ids(review.get("atIds"))) {
            ats.add(Store.row("id", Store.text(id), "nickname", doctor(store, id).get("nickname")));
        }
        return Store.row("doctorId", Store.text(author.get("id")), "doctorEsemobId", author.get("easemobId"),
                "doctorMobile", author.get("easemobId"), "nickname", author.get("nickname"), "avatar", author.get("avatar"),
                "createDate", review.get("createDate"), "type", review.get("type"), "content", review.get("content"),
                "ats", ats, "images", review.get("images"), "memo", "");
    }

    static void addReview(Store store, String table, String key, Object id, String doctorId, String type, String content, String atIds, String images) {
        store.insert(table, Store.row(key, id, "doctorId", Integer.valueOf(doctorId), "type", type, "content", content,
                "atIds", ids(atIds), "images", ids(images), "createDate", now()));
    }

    /** A system notice (type "1") for the doctor, pushed to the device bound to that doctor. */
    static void notifyDoctor(Store store, Object doctorId, String title, String message) {
        HomeApi.notify(store, doctorId, "1", title, null, null, Store.row("message", message));
    }

    /** Whether this doctor has something to do with it: a pending request, or a summary awaiting the answer. */
    private static boolean todo(Map<String, Object> diagnose, Map<String, Object> view, String me) {
        if ("1".equals(Store.text(view.get("status")))) {
            return true;
        }
        if (!"9".equals(Store.text(view.get("status")))) {
            return false;
        }
        for (Map<String, Object> consultant : list(diagnose.get("_consultants"))) {
            if (Store.text(consultant.get("doctorId")).equals(me) && "".equals(Store.text(consultant.get("audit")))) {
                return true;
            }
        }
        return false;
    }

    /** The patient-centre tab of a detail type: 1 初诊问诊, 2 会诊, 3 复诊, 4 转诊. */
    private static int listType(String type) {
        switch (type) {
            case "3":
                return 2;
            case "5":
                return 3;
            case "4":
                return 4;
            default:
                return 1;
        }
    }

    private static Map<String, Object> view(Map<String, Object> diagnose, String doctorId) {
        if (diagnose == null) {
            return null;
        }
        for (Map<String, Object> view : views(diagnose)) {
            if (Store.text(view.get("doctorId")).equals(doctorId)) {
                return view;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> views(Map<String, Object> diagnose) {
        List<Map<String, Object>> views = list(diagnose.get("_views"));
        diagnose.put("_views", views);
        return views;
    }

    private static Object setting(Store store, Map<String, Object> doctor, String key) {
        Map<String, Object> settings = store.find("serviceSettings", "doctorId", doctor.get("id"));
        return settings == null ? null : settings.get(key);
    }

    private static boolean same(Map<String, Object> a, Map<String, Object> b, String column) {
        return Store.text(a.get(column)) != null && Store.text(a.get(column)).equals(Store.text(b.get(column)));
    }

    static Map<String, Object> doctor(Store store, Object id) {
        Map<String, Object> doctor = store.find("doctors", "id", id);
        return doctor == null ? Store.row() : doctor;
    }

    /** Comma-joined text (or a list) as a list of texts, without empty parts. */
    static List<String> ids(Object value) {
        List<String> ids = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                ids.add(Store.text(item));
            }
        } else if (value != null) {
            for (String part : String.valueOf(value).split(",")) {
                if (!part.trim().isEmpty()) {
                    ids.add(part.trim());
                }
            }
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Store.row();
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        Collections.reverse(sorted);
        return sorted;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
