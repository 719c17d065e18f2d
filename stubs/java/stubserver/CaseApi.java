/*
 * Stand-in backend: case discussion (病例研讨), experts, orders and payment endpoints, and the
 * file upload that every part of the app uses.
 *
 * Tables (stubs/seed/cases.json):
 *   cases: id, doctorId (the publisher; null while the record is not published), sn, createDate,
 *     published (bool), paid (bool: the first fee order was paid), state ("open", "ended" after the
 *     discussion ended, "closed" after the publisher closed a refused case), viewCaseMember (the
 *     price of viewing it once ended, text), age, sex (int), huanyan, shiliQingkL, shiliQingkR,
 *     buchong, yaoqiu, fabingShijian, bingMiaoshu (the record screen's 主诉), images (list of URLs), departmentId,
 *     departmentName, parentSynergyId.
 *   case_doctors (invitations): id, synergyId, doctorId, state ("unpaid" until the order is paid,
 *     "invited" until the expert answers, "accepted", "askEnd" after asking to end, "ended",
 *     "refused", "dropped" by a re-invite), fee (number), free (bool), order ("2" new, "16" added,
 *     "3" re-invite), paid (bool), refunded (bool), credited (bool: the fee went to the expert's
 *     wallet, WalletApi.credit, when its part ended).
 *   case_reviews: id, synergyId, doctorId, type ("1" a doctor's, "0" system), content, atIds (list),
 *     images (list), createDate.
 *   case_purchases: id, doctorId, synergyId, price.
 *   case_fees: id, fees, withhold (the prices a doctor may ask for a case discussion).
 * Shared: doctors; serviceSettings (the wallet's: an expert's fee is its consDoctor, the doctors it
 * serves free its consFreeDoctorIds, consultation 0 = takes none, a case's view price the
 * publisher's viewCaseMember); balances (doctorId, amount, _payPassword: the
 * wallet's), coupons (the wallet's: doctorId, amount, condition, surplusCount, effectiveDate, type
 * "1" synergy orders, "2" case views), notices (HomeApi.notify: noticeType "15" invitation, "16" request to
 * end with applyClose 0/1/2, "11" comment, "10" @).
 * A case's status depends on the viewer: its publisher sees "0" unpaid, "1" in discussion, "10" no
 * expert left (all refused), "2" ended or closed; an invited expert "15" until accepting, then "1".
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;

final class CaseApi {
    private static final int PAGE_SIZE = 10;
    /** Invitation states of a doctor who takes part (was invited and paid for). */
    private static final List<String> TAKING_PART = Arrays.asList("invited", "accepted", "askEnd", "ended");

    private CaseApi() {
    }

    static void register(ApiServer server) {
        final Store store = server.store;
        server.route("common/upload.json", request -> {
            List<String> urls = request.fileUrls("file");
            return urls.isEmpty() ? Reply.fail("0", "没有上传文件") : Reply.ok(urls.get(0));
        });
        server.route("synergy/cottoms/list.json", request -> {
            String me = request.get("doctorId");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(store.table("cases"))) {
                if ("ended".equals(c.get("state"))) {
                    rows.add(caseBean(store, c, me, false));
                }
            }
            return Reply.page(rows, request.getInt("pageNumber", 1), PAGE_SIZE);
        });
        server.route("home/synergy/datas.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("lastTime", now());
            data.put("myCase", firstThree(category(store, me, "1")));
            data.put("myPartake", firstThree(category(store, me, "2")));
            data.put("viewCase", firstThree(category(store, me, "3")));
            return Reply.ok(data);
        });
        server.route("synergy/list.json", request -> {
            String me = request.get("doctorId");
            int page = request.getInt("pageNumber", 1);
            if (request.get("category") != null) {
                return page < 1 ? Reply.fail("0", "页码错误") : Reply.page(category(store, me, request.get("category")), page, PAGE_SIZE);
            }
            // Without a category: the doctor's own and taken-part cases as synergy rows (HomeXieTongBean), whose
            // statuses HomeXieTongAdapter reads as 0 unpaid, 1 or 9 running: an expert sees a running one as "1".
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(store.table("cases"))) {
                if (Boolean.TRUE.equals(c.get("published")) && (isPublisher(c, me) || takingPart(store, c, me) != null)) {
                    Map<String, Object> publisher = doctor(store, c.get("doctorId"));
                    rows.add(Store.row("id", Store.text(c.get("id")), "status", isPublisher(c, me) || !"open".equals(c.get("state"))
                            ? status(store, c, me) : "1", "avatar", publisher.get("avatar"),
                            "nickname", publisher.get("nickname"), "hospital", publisher.get("hospitalName"), "createDate", c.get("createDate"),
                            "huizhenyaoqiu", c.get("yaoqiu"), "images", images(c), "zhusu", text(c.get("bingMiaoshu")), "sn", c.get("sn"),
                            "huanyan", c.get("huanyan"), "fabingshijian", text(c.get("fabingShijian")), "qitabuchong", text(c.get("buchong"))));
                }
            }
            return Reply.page(rows, page, request.getInt("pageSize", PAGE_SIZE));
        });
        server.route("synergy/cottoms/save.json", request -> {
            Map<String, Object> doctor = request.get("doctorId") == null ? null : store.find("doctors", "id", request.get("doctorId"));
            Map<String, Object> department = store.find("departments", "id", request.get("departmentId"));
            if (request.get("doctorId") == null && department == null) {
                return Reply.fail("0", "请选择亚专科");
            }
            List<String> images = new ArrayList<>();
            for (String url : request.get("images", "").split(",")) {
                if (!url.trim().isEmpty()) {
                    images.add(url.trim());
                }
            }
            Map<String, Object> c = store.insert("cases", Store.row("doctorId", doctor == null ? null : doctor.get("id"),
                    "published", false, "paid", false, "state", "open", "viewCaseMember", "0",
                    "age", request.get("age", ""), "sex", request.getInt("sex", 0), "huanyan", request.get("fabingYanbie", ""),
                    "shiliQingkL", request.get("shiliQingkL", ""), "shiliQingkR", request.get("shiliQingkR", ""),
                    "buchong", request.get("buchong", ""), "yaoqiu", request.get("yaoqiu", ""),
                    "fabingShijian", request.get("fabingShijian", ""), "bingMiaoshu", request.get("bingMiaoshu", ""), "images", images,
                    "departmentId", department == null ? null : department.get("id"),
                    "departmentName", department == null ? "" : department.get("name"),
                    "parentSynergyId", request.get("parentSynergyId", "0")));
            return Reply.ok(Store.row("diagnoseId", Store.text(c.get("id"))));
        });
        server.route("synergy/publish.json", request -> publish(store, request));
        server.route("synergy/toInvite.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            if (c == null || !isPublisher(c, me) || !"open".equals(c.get("state"))) {
                return Reply.fail("0", "该病例不能转邀专家");
            }
            List<Map<String, Object>> doctors = chosenDoctors(store, c, me, request.get("doctorIds"), true);
            if (doctors == null) {
                return Reply.fail("0", "请选择可邀请的专家");
            }
            for (Map<String, Object> invite : new ArrayList<>(invites(store, c))) {
                if ("unpaid".equals(invite.get("state"))) {
                    store.table("case_doctors").remove(invite);
                } else if (TAKING_PART.contains(invite.get("state"))) {
                    invite.put("state", "dropped");
                }
            }
            refund(store, c);
            invite(store, c, me, doctors, "3");
            return Reply.ok(null).message("转邀成功，请支付新邀请专家的研讨费");
        });
        server.route("synergy/detail.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            if (c == null || !Boolean.TRUE.equals(c.get("published"))) {
                return Reply.fail("0", "病例不存在");
            }
            if (!mayView(store, c, me)) {
                return Reply.fail("0", "请先购买该病例");
            }
            Map<String, Object> bean = caseBean(store, c, me, "2".equals(request.get("type")));
            if (request.get("type") == null) {
                // The synergy screens read the same record as a ZhenDuanInfo.
                Map<String, Object> publisher = doctor(store, c.get("doctorId"));
                bean.put("nickname", publisher.get("nickname"));
                bean.put("zhusu", text(c.get("bingMiaoshu")));
                bean.put("sex", c.get("sex"));
                bean.put("qitabuchong", text(c.get("buchong")));
                bean.put("fabingshijian", text(c.get("fabingShijian")));
                bean.put("huizhenyaoqiu", c.get("yaoqiu"));
                bean.put("huanyan", c.get("huanyan"));
                bean.put("images", images(c));
            }
            return Reply.ok(bean);
        });
        server.route("synergy/reviews.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            if (c == null || !mayView(store, c, me)) {
                return Reply.fail("0", "请先购买该病例");
            }
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> review : newestFirst(store.findAll("case_reviews", "synergyId", c.get("id")))) {
                rows.add(review(store, review));
            }
            return Reply.page(rows, request.getInt("pageNumber", 1), request.getInt("pageSize", PAGE_SIZE));
        });
        server.route("synergy/review.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            if (c == null || !"open".equals(c.get("state")) || !"1".equals(status(store, c, me))) {
                return Reply.fail("0", "研讨中的病例才能评论");
            }
            if (request.get("content", "").trim().isEmpty() && request.get("images", "").isEmpty()) {
                return Reply.fail("0", "请输入评论内容");
            }
            List<String> ats = new ArrayList<>();
            for (String id : request.get("atId", "").split(",")) {
                if (!id.trim().isEmpty() && store.find("doctors", "id", id.trim()) != null) {
                    ats.add(id.trim());
                }
            }
            List<String> images = new ArrayList<>();
            for (String url : request.get("images", "").split(",")) {
                if (!url.trim().isEmpty()) {
                    images.add(url.trim());
                }
            }
            store.insert("case_reviews", Store.row("synergyId", c.get("id"), "doctorId", doctor(store, me).get("id"), "type", "1",
                    "content", request.get("content", ""), "atIds", ats, "images", images, "createDate", now()));
            Map<String, Object> author = doctor(store, me);
            if (!isPublisher(c, me)) {
                HomeApi.notify(store, c.get("doctorId"), "11", "病例评论", c.get("id"), c.get("doctorId"),
                        notice(author, request.get("content", "")));
            }
            for (String id : ats) {
                HomeApi.notify(store, Integer.valueOf(id), "10", "病例研讨@我", c.get("id"), c.get("doctorId"),
                        notice(author, request.get("content", "")));
            }
            return Reply.ok(null).message("评论成功");
        });
        server.route("synergy/close.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            if (c == null || !isPublisher(c, me) || !"10".equals(status(store, c, me))) {
                return Reply.fail("0", "只有专家都已拒绝的病例才能关闭");
            }
            c.put("state", "closed");
            refund(store, c);
            return Reply.ok(null).message("病例已关闭");
        });
        server.route("synergy/updateStatus.json", request -> updateStatus(store, request));
        server.route("notice/applyclose.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            if (c == null || !isPublisher(c, me)) {
                return Reply.fail("0", "只有病例发起者能查看结束申请");
            }
            List<Object> rows = new ArrayList<>();
            List<Map<String, Object>> notices = new ArrayList<>(store.findAll("notices", "doctorId", me));
            notices.sort((a, b) -> text(b.get("date")).compareTo(text(a.get("date"))));
            for (Map<String, Object> notice : notices) {
                if ("16".equals(Store.text(notice.get("noticeType"))) && Store.text(c.get("id")).equals(Store.text(notice.get("bizzId")))) {
                    rows.add(Store.row("id", Store.text(notice.get("id")), "bizzId", notice.get("bizzId"), "title", notice.get("title"),
                            "noticeType", "16", "doctorId", me, "pushDate", notice.get("date"), "createDate", notice.get("date"),
                            "status", notice.get("status"), "applyClose", notice.get("applyClose") == null ? 0 : notice.get("applyClose"),
                            "content", ApiServer.GSON.toJson(notice.get("content"))));
                }
            }
            return Reply.ok(rows);
        });
        server.route("synergy/audit.json", request -> {
            String me = request.get("doctorId");
            Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
            Map<String, Object> notice = store.find("notices", "id", request.get("noticeId"));
            int state = request.getInt("state", 0);
            Map<String, Object> invite = c == null ? null : invite(store, c, request.get("formDoctorId"));
            if (c == null || !isPublisher(c, me) || notice == null || invite == null || !"askEnd".equals(invite.get("state"))
                    || (state != 1 && state != 2)) {
                return Reply.fail("0", "该申请已处理");
            }
            notice.put("applyClose", state);
            notice.put("status", "1");
            invite.put("state", state == 2 ? "ended" : "accepted");
            if (state == 2) {
                payExpert(store, c, invite);
            }
            return Reply.ok(null).message(state == 2 ? "已同意结束研讨" : "已拒绝结束研讨");
        });
        server.route("synergy/search.json", request -> {
            String me = request.get("doctorId");
            String keyword = request.get("keyword", "");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(store.table("cases"))) {
                if ("ended".equals(c.get("state")) && (text(c.get("yaoqiu")) + text(c.get("buchong")) + text(c.get("departmentName"))
                        + text(doctor(store, c.get("doctorId")).get("nickname"))).contains(keyword)) {
                    rows.add(caseBean(store, c, me, false));
                }
            }
            return Reply.page(rows, request.getInt("pageNumber", 1), PAGE_SIZE);
        });
        server.route("synergy/fees.json", request -> {
            List<Object> options = new ArrayList<>();
            for (Map<String, Object> fees : store.table("case_fees")) {
                options.add(Store.row("fees", fees.get("fees"), "withhold", fees.get("withhold")));
            }
            return Reply.ok(options);
        });
        server.route("synergy/pay_by_wechat.json", request -> pay(store, request));
        server.route("synergy/coupons.json", request -> coupons(store, request, "1"));
        server.route("synergy/read/coupons.json", request -> coupons(store, request, "2"));
    }

    // ------------------------------------------------------------------ publishing and paying

    private static Reply publish(Store store, Request request) {
        String me = request.get("doctorId");
        Map<String, Object> c = store.find("cases", "id", request.get("id") != null ? request.get("id") : request.get("diagnoseId"));
        if (c == null || store.find("doctors", "id", me) == null) {
            return Reply.fail("0", "病例不存在");
        }
        boolean adding = request.get("id") != null;
        if (adding ? !isPublisher(c, me) || !"open".equals(c.get("state")) || !Boolean.TRUE.equals(c.get("paid"))
                : Boolean.TRUE.equals(c.get("published")) || (c.get("doctorId") != null && !isPublisher(c, me))) {
            return Reply.fail("0", adding ? "该病例不能增加专家" : "该病例已发布");
        }
        List<Map<String, Object>> doctors = chosenDoctors(store, c, me, request.get("doctorIds"), false);
        if (doctors == null) {
            return Reply.fail("0", "请选择可邀请的专家");
        }
        if (!adding) {
            Map<String, Object> publisher = doctor(store, me);
            c.put("doctorId", publisher.get("id"));
            c.put("published", true);
            c.put("createDate", now());
            c.put("sn", "BL" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + c.get("id"));
            c.put("viewCaseMember", setting(store, publisher, "viewCaseMember", "0"));
        }
        for (Map<String, Object> invite : new ArrayList<>(invites(store, c))) {
            if ("unpaid".equals(invite.get("state"))) {
                store.table("case_doctors").remove(invite);
            }
        }
        invite(store, c, me, doctors, adding ? "16" : "2");
        return Reply.ok(Store.row("synergyId", Store.text(c.get("id")))).message("发布成功");
    }

    /** The doctors named by ids who can be invited: known, not the publisher, in service, not already in the case. */
    private static List<Map<String, Object>> chosenDoctors(Store store, Map<String, Object> c, String me, String ids, boolean replacing) {
        List<Map<String, Object>> doctors = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            Map<String, Object> doctor = id.trim().isEmpty() ? null : store.find("doctors", "id", id.trim());
            if (doctor == null || Store.text(doctor.get("id")).equals(me) || "0".equals(setting(store, doctor, "consultation", "1"))) {
                return null;
            }
            Map<String, Object> invite = invite(store, c, id.trim());
            if (!replacing && invite != null && TAKING_PART.contains(invite.get("state"))) {
                return null;
            }
            doctors.add(doctor);
        }
        return doctors.isEmpty() ? null : doctors;
    }

    private static void invite(Store store, Map<String, Object> c, String me, List<Map<String, Object>> doctors, String order) {
        for (Map<String, Object> doctor : doctors) {
            Map<String, Object> old = invite(store, c, doctor.get("id"));
            if (old != null) {
                store.table("case_doctors").remove(old);
            }
            store.insert("case_doctors", Store.row("synergyId", c.get("id"), "doctorId", doctor.get("id"), "state", "unpaid",
                    "fee", new BigDecimal(setting(store, doctor, "consDoctor", "0")).doubleValue(), "free", isFreeFor(store, doctor, me),
                    "order", order, "paid", false, "refunded", false));
        }
    }

    /** Pays from the balance: a case view (type "12") or the case's unpaid expert order (types "2", "16", "3"). */
    private static Reply pay(Store store, Request request) {
        String me = request.get("doctorId");
        Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
        if (c == null || !Boolean.TRUE.equals(c.get("published"))) {
            return Reply.fail("0", "病例不存在");
        }
        boolean view = "12".equals(request.get("type"));
        BigDecimal price = BigDecimal.ZERO;
        List<Map<String, Object>> unpaid = new ArrayList<>();
        if (view) {
            if (!"ended".equals(c.get("state")) || mayView(store, c, me)) {
                return Reply.fail("0", "您已可以查看该病例");
            }
            price = new BigDecimal(Store.text(c.get("viewCaseMember")));
        } else {
            if (!isPublisher(c, me) || !"open".equals(c.get("state"))) {
                return Reply.fail("0", "只有病例发起者能支付研讨费");
            }
            for (Map<String, Object> invite : invites(store, c)) {
                if ("unpaid".equals(invite.get("state"))) {
                    unpaid.add(invite);
                    if (!Boolean.TRUE.equals(invite.get("free"))) {
                        price = price.add(BigDecimal.valueOf(((Number) invite.get("fee")).doubleValue()));
                    }
                }
            }
            if (unpaid.isEmpty()) {
                return Reply.fail("0", "没有待支付的订单");
            }
        }
        Map<String, Object> coupon = null;
        if (request.get("couponId") != null) {
            coupon = store.find("coupons", "id", request.get("couponId"));
            if (coupon == null || !Store.text(coupon.get("doctorId")).equals(me) || !(view ? "2" : "1").equals(Store.text(coupon.get("type")))
                    || !usable(coupon) || price.compareTo(new BigDecimal(Store.text(coupon.get("condition")))) < 0) {
                return Reply.fail("0", "该优惠券不能使用");
            }
            price = price.subtract(new BigDecimal(Store.text(coupon.get("amount")))).max(BigDecimal.ZERO);
        }
        Map<String, Object> balance = balance(store, me);
        BigDecimal amount = BigDecimal.valueOf(((Number) balance.get("amount")).doubleValue());
        if (amount.compareTo(price) < 0) {
            return Reply.fail("0", "余额不足");
        }
        balance.put("amount", amount.subtract(price).setScale(2, RoundingMode.HALF_UP).doubleValue());
        if (coupon != null) {
            coupon.put("surplusCount", String.valueOf(Integer.parseInt(Store.text(coupon.get("surplusCount"))) - 1));
        }
        if (view) {
            store.insert("case_purchases", Store.row("doctorId", doctor(store, me).get("id"), "synergyId", c.get("id"), "price", price.doubleValue()));
            credit(store, c.get("doctorId"), "9", BigDecimal.valueOf(price.doubleValue()), "查看病例：" + c.get("yaoqiu"));
            return Reply.ok(null).message("支付成功");
        }
        c.put("paid", true);
        Map<String, Object> publisher = doctor(store, me);
        for (Map<String, Object> invite : unpaid) {
            invite.put("state", "invited");
            invite.put("paid", true);
            HomeApi.notify(store, invite.get("doctorId"), "15", "病例邀请", c.get("id"), c.get("doctorId"),
                    notice(publisher, "邀请您参与病例研讨"));
        }
        return Reply.ok(null).message("支付成功");
    }

    /** Once an expert's part has ended, its paid fee becomes its income (a wallet record of type 5). */
    private static void payExpert(Store store, Map<String, Object> c, Map<String, Object> invite) {
        if (Boolean.TRUE.equals(invite.get("paid")) && !Boolean.TRUE.equals(invite.get("free")) && !Boolean.TRUE.equals(invite.get("credited"))) {
            invite.put("credited", true);
            credit(store, invite.get("doctorId"), "5", BigDecimal.valueOf(((Number) invite.get("fee")).doubleValue()), "病例研讨：" + c.get("yaoqiu"));
        }
    }

    /** Income with the wallet's charges: 10% running costs and 4% withheld. */
    private static void credit(Store store, Object doctorId, String type, BigDecimal amount, String content) {
        if (amount.signum() > 0) {
            WalletApi.credit(store, doctorId, type, amount.doubleValue(), amount.multiply(new BigDecimal("0.10")).doubleValue(),
                    amount.multiply(new BigDecimal("0.04")).doubleValue(), content);
        }
    }

    /** Gives the publisher back the paid fees of experts who refused or were dropped. */
    private static void refund(Store store, Map<String, Object> c) {
        BigDecimal back = BigDecimal.ZERO;
        for (Map<String, Object> invite : invites(store, c)) {
            if (("refused".equals(invite.get("state")) || "dropped".equals(invite.get("state"))) && Boolean.TRUE.equals(invite.get("paid"))
                    && !Boolean.TRUE.equals(invite.get("free")) && !Boolean.TRUE.equals(invite.get("refunded"))) {
                invite.put("refunded", true);
                back = back.add(BigDecimal.valueOf(((Number) invite.get("fee")).doubleValue()));
            }
        }
        Map<String, Object> balance = balance(store, Store.text(c.get("doctorId")));
        balance.put("amount", BigDecimal.valueOf(((Number) balance.get("amount")).doubleValue()).add(back).setScale(2, RoundingMode.HALF_UP).doubleValue());
    }

    private static Reply updateStatus(Store store, Request request) {
        String me = request.get("doctorId");
        String operate = request.get("operate", "");
        Map<String, Object> c = store.find("cases", "id", request.get("synergyId"));
        if (c == null || !"open".equals(c.get("state"))) {
            return Reply.fail("0", "该病例研讨已结束");
        }
        if (isPublisher(c, me)) {
            if (!"2".equals(operate) || !"1".equals(status(store, c, me))) {
                return Reply.fail("0", "研讨中的病例才能结束");
            }
            c.put("state", "ended");
            for (Map<String, Object> invite : invites(store, c)) {
                if (TAKING_PART.contains(invite.get("state"))) {
                    invite.put("state", "ended");
                    payExpert(store, c, invite);
                }
            }
            return Reply.ok(null).message("研讨已结束");
        }
        Map<String, Object> invite = takingPart(store, c, me);
        String state = invite == null ? "" : Store.text(invite.get("state"));
        if ("1".equals(operate) && "invited".equals(state)) {
            invite.put("state", "accepted");
            return Reply.ok(null).message("您已加入该病例研讨");
        }
        if ("0".equals(operate) && "invited".equals(state)) {
            invite.put("state", "refused");
            return Reply.ok(null).message("您已拒绝该病例研讨");
        }
        if ("2".equals(operate) && "accepted".equals(state)) {
            invite.put("state", "askEnd");
            Map<String, Object> notice = HomeApi.notify(store, c.get("doctorId"), "16", "结束研讨申请", c.get("id"), c.get("doctorId"),
                    notice(doctor(store, me), "申请结束该病例研讨"));
            notice.put("applyClose", 0);
            return Reply.ok(null).message("已向发起者申请结束研讨");
        }
        return Reply.fail("0", "您不能进行该操作");
    }

    private static Reply coupons(Store store, Request request, String kind) {
        String type = request.get("type", "1");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> coupon : store.findAll("coupons", "doctorId", request.get("doctorId"))) {
            boolean expired = Store.text(coupon.get("effectiveDate")).compareTo(today) < 0;
            boolean usedUp = Integer.parseInt(Store.text(coupon.get("surplusCount"))) <= 0;
            if (kind.equals(Store.text(coupon.get("type")))
                    && ("1".equals(type) ? !expired && !usedUp : "2".equals(type) ? expired && !usedUp : usedUp)) {
                Map<String, Object> row = new LinkedHashMap<>(coupon);
                row.put("id", Store.text(coupon.get("id")));
                rows.add(row);
            }
        }
        return Reply.ok(rows);
    }

    private static boolean usable(Map<String, Object> coupon) {
        return Integer.parseInt(Store.text(coupon.get("surplusCount"))) > 0
                && Store.text(coupon.get("effectiveDate")).compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
    }

    /** The doctor's balance row (the wallet's table), made empty when missing. */
    private static Map<String, Object> balance(Store store, String doctorId) {
        Map<String, Object> balance = store.find("balances", "doctorId", doctorId);
        if (balance == null) {
            balance = Store.row("doctorId", Integer.valueOf(doctorId), "amount", 0, "_payPassword", null);
            store.table("balances").add(balance);
        }
        return balance;
    }

    // ------------------------------------------------------------------ what a viewer sees

    /** "1" mine, "2" taken part in, "3" bought: newest first, as the viewer sees them. */
    private static List<Object> category(Store store, String me, String category) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> c : newestFirst(store.table("cases"))) {
            boolean in = "1".equals(category) ? isPublisher(c, me)
                    : "2".equals(category) ? takingPart(store, c, me) != null
                    : bought(store, c, me);
            if (in && Boolean.TRUE.equals(c.get("published"))) {
                rows.add(caseBean(store, c, me, false));
            }
        }
        return rows;
    }

    private static Map<String, Object> caseBean(Store store, Map<String, Object> c, String me, boolean order) {
        Map<String, Object> publisher = doctor(store, c.get("doctorId"));
        boolean mine = isPublisher(c, me);
        Map<String, Object> cottoms = Store.row("age", text(c.get("age")), "sex", c.get("sex"), "huanyan", text(c.get("huanyan")),
                "shiliQingkL", text(c.get("shiliQingkL")), "shiliQingkR", text(c.get("shiliQingkR")), "buchong", text(c.get("buchong")),
                "yaoqiu", text(c.get("yaoqiu")), "images", images(c), "departmentId", Store.text(c.get("departmentId")),
                "departmentName", text(c.get("departmentName")), "parentSynergyId", text(c.get("parentSynergyId")));
        List<Object> doctors = new ArrayList<>();
        for (Map<String, Object> invite : invites(store, c)) {
            String state = Store.text(invite.get("state"));
            if (order ? "unpaid".equals(state) : TAKING_PART.contains(state) || (mine && "unpaid".equals(state) && !Boolean.TRUE.equals(c.get("paid")))) {
                Map<String, Object> d = doctor(store, invite.get("doctorId"));
                doctors.add(Store.row("id", Store.text(d.get("id")), "nickname", d.get("nickname"), "avatar", d.get("avatar"),
                        "hospital", d.get("hospitalName"), "department", d.get("departmentName"), "title", d.get("titleName"),
                        "audit", audit(state), "easemobId", d.get("easemobId"),
                        "consDoctor", money(((Number) invite.get("fee")).doubleValue()), "consFreeDoctor", invite.get("free")));
            }
        }
        return Store.row("id", Store.text(c.get("id")), "avatar", publisher.get("avatar"), "nickName", publisher.get("nickname"),
                "hospital", publisher.get("hospitalName"), "titleName", publisher.get("titleName"), "createDate", c.get("createDate"),
                "sn", c.get("sn"), "status", status(store, c, me), "commentCount", String.valueOf(store.findAll("case_reviews", "synergyId", c.get("id")).size()),
                "publishMan", mine, "purchased", !mine && mayView(store, c, me), "viewCaseMember", text(c.get("viewCaseMember")),
                "cottoms", cottoms, "doctors", doctors);
    }

    static String status(Store store, Map<String, Object> c, String me) {
        if (!"open".equals(c.get("state"))) {
            return "2";
        }
        if (isPublisher(c, me)) {
            if (!Boolean.TRUE.equals(c.get("paid"))) {
                return "0";
            }
            for (Map<String, Object> invite : invites(store, c)) {
                if (TAKING_PART.contains(invite.get("state"))) {
                    return "1";
                }
            }
            return "10";
        }
        Map<String, Object> invite = takingPart(store, c, me);
        return invite != null && "invited".equals(invite.get("state")) ? "15" : "1";
    }

    private static String audit(String state) {
        switch (state) {
            case "accepted":
                return "1";
            case "askEnd":
                return "4";
            case "ended":
                return "2";
            case "invited":
                return "3";
            default:
                return "0";
        }
    }

    /** The publisher, an expert taking part, a buyer, or anyone once a free case has ended. */
    private static boolean mayView(Store store, Map<String, Object> c, String me) {
        if (isPublisher(c, me) || takingPart(store, c, me) != null || bought(store, c, me)) {
            return true;
        }
        return "ended".equals(c.get("state")) && new BigDecimal(text(c.get("viewCaseMember")).isEmpty() ? "0" : Store.text(c.get("viewCaseMember"))).signum() <= 0;
    }

    private static boolean bought(Store store, Map<String, Object> c, String me) {
        for (Map<String, Object> purchase : store.findAll("case_purchases", "synergyId", c.get("id"))) {
            if (Store.text(purchase.get("doctorId")).equals(me)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPublisher(Map<String, Object> c, String me) {
        return me != null && me.equals(Store.text(c.get("doctorId")));
    }

    private static Map<String, Object> takingPart(Store store, Map<String, Object> c, String me) {
        Map<String, Object> invite = invite(store, c, me);
        return invite != null && TAKING_PART.contains(invite.get("state")) ? invite : null;
    }

    private static Map<String, Object> invite(Store store, Map<String, Object> c, Object doctorId) {
        for (Map<String, Object> invite : invites(store, c)) {
            if (Store.text(invite.get("doctorId")).equals(Store.text(doctorId))) {
                return invite;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> invites(Store store, Map<String, Object> c) {
        return store.findAll("case_doctors", "synergyId", c.get("id"));
    }

    private static Map<String, Object> review(Store store, Map<String, Object> review) {
        Map<String, Object> author = doctor(store, review.get("doctorId"));
        List<Object> ats = new ArrayList<>();
        for (Object id : (List<?>) review.get("atIds")) {
            Map<String, Object> at = doctor(store, id);
            ats.add(Store.row("id", Store.text(at.get("id")), "nickname", at.get("nickname")));
        }
        boolean system = "0".equals(Store.text(review.get("type")));
        return Store.row("id", Store.text(review.get("id")), "doctorId", Store.text(review.get("doctorId")),
                "doctorMobile", system ? null : author.get("phone"), "doctorEsemobId", system ? null : author.get("easemobId"),
                "nickname", system ? "系统消息" : author.get("nickname"), "avatar", system ? "" : author.get("avatar"),
                "createDate", review.get("createDate"), "type", review.get("type"), "content", review.get("content"),
                "ats", ats, "images", review.get("images"), "memo", "");
    }

    // ------------------------------------------------------------------ helpers

    /** A doctor's service setting (the wallet's table serviceSettings), else the default. */
    private static String setting(Store store, Map<String, Object> doctor, String column, String def) {
        Map<String, Object> settings = store.find("serviceSettings", "doctorId", doctor.get("id"));
        String value = settings == null ? null : Store.text(settings.get(column));
        return value == null || value.trim().isEmpty() ? def : value.trim();
    }

    private static boolean isFreeFor(Store store, Map<String, Object> doctor, String me) {
        Map<String, Object> settings = store.find("serviceSettings", "doctorId", doctor.get("id"));
        Object ids = settings == null ? null : settings.get("consFreeDoctorIds");
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                if (Store.text(id).equals(me)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, Object> doctor(Store store, Object id) {
        Map<String, Object> doctor = store.find("doctors", "id", id);
        return doctor == null ? Store.row("id", id, "nickname", "", "avatar", "", "hospitalName", "") : doctor;
    }

    private static Map<String, Object> notice(Map<String, Object> from, String message) {
        return Store.row("message", message, "nickname", from.get("nickname"), "avatar", from.get("avatar"),
                "hospital", from.get("hospitalName"), "department", from.get("departmentName"), "fromDoctorId", Store.text(from.get("id")));
    }

    @SuppressWarnings("unchecked")
    private static List<String> images(Map<String, Object> c) {
        Object images = c.get("images");
        return images instanceof List ? (List<String>) images : new ArrayList<String>();
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> {
            int byDate = text(b.get("createDate")).compareTo(text(a.get("createDate")));
            return byDate != 0 ? byDate : Integer.compare(((Number) b.get("id")).intValue(), ((Number) a.get("id")).intValue());
        });
        return sorted;
    }

    private static List<Object> firstThree(List<Object> rows) {
        return new ArrayList<>(rows.subList(0, Math.min(3, rows.size())));
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
