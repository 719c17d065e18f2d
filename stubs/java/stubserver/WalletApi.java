/*
 * Stand-in backend: wallet, balance, pay password, coupons, team and service settings endpoints.
 *
 * Tables (seed stubs/seed/wallet.json):
 *   balances (doctorId, amount: number, _payPassword: the pay password or null, _payVerified: the
 *     phone check of balance/setPasswordVerify.json that lets setPassword.json set it once);
 *     other parts debit "amount" when a doctor pays from the balance.
 *   walletRecords (doctorId, type "1".."9" as RecordAdapter labels them, date "yyyy-MM-dd HH:mm",
 *     amount, runningCosts, withhold, fact, content): the income ledger behind wallet/list.json.
 *     The totals are HomeApi's table wallets (doctorId, total, unwithdrawal); credit(...) adds an
 *     income to both, a withdrawal takes the amount off unwithdrawal.
 *   bankCards (doctorId, holder, bank, numbers): the card a doctor withdraws to; cardId is its id.
 *   recharges (doctorId, amount, prepayid, status "0" unpaid): WeChat pay orders for a top-up; the
 *     balance is credited only by the payment notice, which WeChat pay (a billing service) never
 *     sends here.
 *   serviceSettings (doctorId, first, referral, visit, consultation, diagnosis, type, quantity: ints;
 *     diasMember, consMember, consDoctor, viewCaseMember, beginsTime, endTime: strings;
 *     consFreeDoctorIds: list of doctor ids as strings).
 * Shared: coupons (HomeApi: unused while surplusCount > 0 and effectiveDate not past), teamMembers
 * (HomeApi: doctorId invites targetId into its team of type 1..4, operate 0 pending / 1 joined) and
 * notices (HomeApi.notify: a team invitation is a notice of type "2" to the invitee).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.ApiServer.Reply;

final class WalletApi {
    private static final String[] SETTING_INTS = {"first", "referral", "visit", "consultation", "diagnosis", "type", "quantity"};
    private static final String[] SETTING_TEXTS = {"diasMember", "consMember", "consDoctor", "viewCaseMember", "beginsTime", "endTime"};

    private WalletApi() {
    }

    static void register(ApiServer server) {
        final Store store = server.store;

        // Income
        server.route("wallet/list.json", request -> {
            String type = request.get("type", "0");
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> record : store.findAll("walletRecords", "doctorId", request.get("doctorId"))) {
                if ("0".equals(type) || type.equals(Store.text(record.get("type")))) {
                    records.add(record);
                }
            }
            records.sort((a, b) -> {
                int byDate = Store.text(b.get("date")).compareTo(Store.text(a.get("date")));
                return byDate != 0 ? byDate : Integer.compare(((Number) b.get("id")).intValue(), ((Number) a.get("id")).intValue());
            });
            return Reply.page(records, request.getInt("pageNumber", 1), request.getInt("pageSize", 10));
        });
        server.route("wallet/card.json", request -> {
            Map<String, Object> card = store.find("bankCards", "doctorId", request.get("doctorId"));
            if (card == null) {
                return Reply.fail("10002", "未绑定银行卡");
            }
            return Reply.ok(Store.row("cardId", Store.text(card.get("id")), "bank", card.get("bank"), "numbers", card.get("numbers")));
        });
        server.route("wallet/bind/card.json", request -> {
            String doctorId = request.get("doctorId");
            String holder = request.get("holder", "").trim();
            String numbers = request.get("numbers", "").replace(" ", "");
            String bank = request.get("bank", "").trim();
            if (store.find("doctors", "id", doctorId) == null) {
                return Reply.fail("-2", "登录异常");
            }
            if (holder.isEmpty() || bank.isEmpty() || !numbers.matches("\\d{12,19}")) {
                return Reply.fail("0", "请填写正确的持卡人、银行和卡号");
            }
            store.table("bankCards").remove(store.find("bankCards", "doctorId", doctorId));
            store.insert("bankCards", Store.row("doctorId", Integer.parseInt(doctorId), "holder", holder, "bank", bank, "numbers", numbers));
            return Reply.ok(null).message("绑定成功");
        });
        server.route("wallet/withdrawal.json", request -> {
            String doctorId = request.get("doctorId");
            Map<String, Object> card = store.find("bankCards", "id", request.get("cardId"));
            if (card == null || !Store.text(card.get("doctorId")).equals(doctorId)) {
                return Reply.fail("0", "请先绑定银行卡");
            }
            double amount = money(request.get("amount"));
            Map<String, Object> wallet = store.find("wallets", "doctorId", doctorId);
            double unwithdrawal = wallet == null ? 0 : money(wallet.get("unwithdrawal"));
            if (!(amount > 0)) {
                return Reply.fail("0", "提现余额必须大于0");
            }
            if (amount > unwithdrawal + 0.001) {
                return Reply.fail("0", "可提现余额不足");
            }
            wallet.put("unwithdrawal", format(unwithdrawal - amount));
            String numbers = Store.text(card.get("numbers"));
            store.insert("walletRecords", Store.row("doctorId", Integer.parseInt(doctorId), "type", "4", "date", now(),
                    "amount", format(amount), "runningCosts", "0.00", "withhold", "0.00", "fact", "-" + format(amount),
                    "content", "提现至" + card.get("bank") + " 尾号(" + numbers.substring(Math.max(0, numbers.length() - 4)) + ")"));
            return Reply.ok(null).message("提现申请成功");
        });

        // Balance and pay password
        server.route("balance/getBalance.json", request -> {
            Map<String, Object> balance = store.find("balances", "doctorId", request.get("doctorId"));
            return Reply.ok(Store.row("amount", format(balance == null ? 0 : money(balance.get("amount"))),
                    "isPasswordNull", balance == null || balance.get("_payPassword") == null ? 1 : 0));
        });
        server.route("balance/setPasswordVerify.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "id", request.get("doctorId"));
            String phone = request.get("phone", "").trim();
            if (doctor == null) {
                return Reply.fail("-2", "登录异常");
            }
            if (!phone.equals(doctor.get("phone"))) {
                return Reply.fail("0", "请输入本人的手机号");
            }
            if (!store.takeSmsCode(phone, request.get("code"))) {
                return Reply.fail("0", "验证码错误");
            }
            balanceOf(store, request.get("doctorId")).put("_payVerified", true);
            return Reply.ok(null);
        });
        server.route("balance/setPassword.json", request -> {
            Map<String, Object> balance = store.find("balances", "doctorId", request.get("doctorId"));
            String password = request.get("password", "");
            if (balance == null || !Boolean.TRUE.equals(balance.get("_payVerified"))) {
                return Reply.fail("0", "请先验证手机号");
            }
            if (!password.matches("\\d{6}")) {
                return Reply.fail("0", "支付密码为6位数字");
            }
            balance.put("_payPassword", password);
            balance.remove("_payVerified");
            return Reply.ok(null).message("设置成功");
        });
        server.route("balance/passwordVerify.json", request -> {
            Map<String, Object> balance = store.find("balances", "doctorId", request.get("doctorId"));
            if (balance == null || balance.get("_payPassword") == null) {
                return Reply.fail("0", "请先设置支付密码");
            }
            if (!balance.get("_payPassword").equals(request.get("password"))) {
                return Reply.fail("0", "支付密码错误");
            }
            return Reply.ok(null);
        });
        server.route("balance/recharge.json", request -> {
            double amount = money(request.get("amount"));
            if (store.find("doctors", "id", request.get("doctorId")) == null) {
                return Reply.fail("-2", "登录异常");
            }
            if (!(amount > 0)) {
                return Reply.fail("0", "充值金额必须大于0");
            }
            Map<String, Object> order = store.insert("recharges", Store.row("doctorId", request.getInt("doctorId", 0),
                    "amount", amount, "status", "0"));
            String prepayid = "wx" + System.currentTimeMillis() + order.get("id");
            order.put("prepayid", prepayid);
            // The appid and partnerid are fixed placeholder values, the prepayid is made up
            // locally rather than issued by WeChat pay's unified order, and the sign is only the
            // hex hash code of that prepayid, whereas WeChat pay expects a signature computed over
            // these fields with the merchant key, so these values do not stand for a real WeChat
            // pay order.
            return Reply.ok(Store.row("appid", "wx0000000000000000", "partnerid", "1000000000", "prepayid", prepayid,
                    "package", "Sign=WXPay", "noncestr", Long.toHexString(System.nanoTime()),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString(prepayid.hashCode())));
        });

        // Coupons
        server.route("coupon/list.json", request -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<Map<String, Object>> unused = new ArrayList<>();
            List<Map<String, Object>> expired = new ArrayList<>();
            List<Map<String, Object>> used = new ArrayList<>();
            for (Map<String, Object> coupon : store.findAll("coupons", "doctorId", request.get("doctorId"))) {
                Map<String, Object> item = Store.row("id", Store.text(coupon.get("id")), "name", coupon.get("name"),
                        "amount", Store.text(coupon.get("amount")), "condition", Store.text(coupon.get("condition")),
                        "count", Store.text(coupon.get("count")), "surplusCount", Store.text(coupon.get("surplusCount")),
                        "effectiveDate", coupon.get("effectiveDate"), "remark", coupon.get("remark"));
                if (money(coupon.get("surplusCount")) <= 0) {
                    used.add(item);
                } else if (Store.text(coupon.get("effectiveDate")).compareTo(today) < 0) {
                    expired.add(item);
                } else {
                    unused.add(item);
                }
            }
            return Reply.ok(Store.row("coupons1", unused, "coupons2", expired, "coupons3", used));
        });

        // Team
        server.route("team/list.json", request -> {
            String me = request.get("doctorId");
            String type = request.get("type");
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map<String, Object> row : store.table("teamMembers")) {
                if (!Store.text(row.get("type")).equals(type)) {
                    continue;
                }
                boolean invited = me.equals(Store.text(row.get("doctorId")));
                boolean joined = me.equals(Store.text(row.get("targetId"))) && "1".equals(Store.text(row.get("operate")));
                Map<String, Object> other = invited || joined ? store.find("doctors", "id", row.get(invited ? "targetId" : "doctorId")) : null;
                if (other != null) {
                    Map<String, Object> member = teamDoctor(other);
                    member.put("id", ((Number) other.get("id")).intValue());
                    member.put("operate", invited ? ((Number) row.get("operate")).intValue() : 1);
                    members.add(member);
                }
            }
            return Reply.ok(members);
        });
        server.route("team/invites.json", request -> {
            Map<String, Object> me = store.find("doctors", "id", request.get("doctorId"));
            if (me == null) {
                return Reply.fail("-2", "登录异常");
            }
            String type = request.get("type");
            String keyword = request.get("keyword", "").trim();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> other : store.table("doctors")) {
                Map<String, Object> row = teamDoctor(other);
                if (other == me || !Boolean.TRUE.equals(other.get("_activated")) || !inScope(me, other, type)
                        || !keyword.isEmpty() && !String.valueOf(row.values()).contains(keyword)) {
                    continue;
                }
                row.put("id", Store.text(other.get("id")));
                row.put("inMyteam", member(store, me.get("id"), other.get("id"), type) != null);
                found.add(row);
            }
            return Reply.page(found, request.getInt("pageNumber", 1), request.getInt("pageSize", 30));
        });
        server.route("team/invite.json", request -> {
            Map<String, Object> me = store.find("doctors", "id", request.get("doctorId"));
            Map<String, Object> target = store.find("doctors", "id", request.get("targetId"));
            String type = request.get("type");
            if (me == null) {
                return Reply.fail("-2", "登录异常");
            }
            if (target == null || target == me || !inScope(me, target, type)) {
                return Reply.fail("0", "不能邀请该医生");
            }
            if (member(store, me.get("id"), target.get("id"), type) != null) {
                return Reply.fail("0", "该医生已在团队中或已邀请");
            }
            store.insert("teamMembers", Store.row("doctorId", me.get("id"), "targetId", target.get("id"), "type", type, "operate", 0));
            HomeApi.notify(store, target.get("id"), "2", "团队邀请", Store.text(me.get("id")), null,
                    Store.row("message", "邀请您加入TA的团队", "nickname", me.get("nickname"), "avatar", me.get("avatar"),
                            "hospital", me.get("hospitalName"), "department", me.get("departmentName"),
                            "fromDoctorId", Store.text(me.get("id")), "targetId", Store.text(target.get("id")), "teamType", type));
            return Reply.ok(null).message("邀请已发送");
        });

        // Service settings
        server.route("personal/service/setting/get.json", request -> {
            if (store.find("doctors", "id", request.get("doctorId")) == null) {
                return Reply.fail("-2", "登录异常");
            }
            Map<String, Object> setting = settingOf(store, request.get("doctorId"));
            Map<String, Object> answer = Store.row();
            for (String name : SETTING_INTS) {
                answer.put(name, (int) money(setting.get(name)));
            }
            for (String name : SETTING_TEXTS) {
                answer.put(name, Store.text(setting.get(name)));
            }
            List<?> free = (List<?>) setting.get("consFreeDoctorIds");
            answer.put("consFreeDoctorIds", free);
            answer.put("count", free.size());
            return Reply.ok(answer);
        });
        server.route("personal/service/setting.json", request -> {
            if (store.find("doctors", "id", request.get("doctorId")) == null) {
                return Reply.fail("-2", "登录异常");
            }
            Map<String, Object> setting = settingOf(store, request.get("doctorId"));
            for (String name : new String[]{"consMember", "consDoctor", "diasMember"}) {
                String value = request.get(name);
                if (value != null && !value.isEmpty() && !(money(value) >= 0)) {
                    return Reply.fail("0", "请输入正确的金额");
                }
            }
            for (String name : SETTING_INTS) {
                if (request.get(name) != null) {
                    setting.put(name, request.getInt(name, 0));
                }
            }
            for (String name : SETTING_TEXTS) {
                if (request.get(name) != null) {
                    setting.put(name, request.get(name));
                }
            }
            if (request.get("consFreeDoctorIds") != null) {
                List<String> ids = new ArrayList<>();
                for (String id : request.get("consFreeDoctorIds").split(",")) {
                    if (!id.trim().isEmpty() && store.find("doctors", "id", id.trim()) != null) {
                        ids.add(id.trim());
                    }
                }
                setting.put("consFreeDoctorIds", ids);
            }
            return Reply.ok(null).message("保存成功");
        });
        server.route("personal/service/setting/friends.json", request -> {
            Map<String, Object> me = store.find("doctors", "id", request.get("doctorId"));
            if (me == null) {
                return Reply.fail("-2", "登录异常");
            }
            List<Map<String, Object>> local = new ArrayList<>();
            List<Map<String, Object>> department = new ArrayList<>();
            List<Map<String, Object>> hospital = new ArrayList<>();
            for (Map<String, Object> other : store.table("doctors")) {
                if (other == me || !Boolean.TRUE.equals(other.get("_activated"))) {
                    continue;
                }
                Map<String, Object> row = teamDoctor(other);
                row.remove("areaName");
                row.put("id", Store.text(other.get("id")));
                if (inScope(me, other, "1")) {
                    department.add(row);
                } else if (inScope(me, other, "2")) {
                    hospital.add(row);
                } else if (same(me, other, "areaId")) {
                    local.add(row);
                }
            }
            return Reply.ok(Store.row("doctors1", local, "doctors2", department, "doctors3", hospital));
        });
    }

    /**
     * Credits an income to a doctor's wallet (for the parts where someone pays this doctor): a
     * record of that type ("1".."9", see RecordAdapter) and the amount net of the platform fee and
     * tax added to the totals.
     */
    static void credit(Store store, Object doctorId, String type, double amount, double runningCosts, double withhold, String content) {
        double fact = amount - runningCosts - withhold;
        store.insert("walletRecords", Store.row("doctorId", Integer.parseInt(Store.text(doctorId)), "type", type, "date", now(),
                "amount", format(amount), "runningCosts", format(runningCosts), "withhold", format(withhold), "fact", format(fact), "content", content));
        Map<String, Object> wallet = store.find("wallets", "doctorId", doctorId);
        if (wallet == null) {
            wallet = store.insert("wallets", Store.row("doctorId", Integer.parseInt(Store.text(doctorId)), "total", "0.00", "unwithdrawal", "0.00"));
        }
        wallet.put("total", format(money(wallet.get("total")) + fact));
        wallet.put("unwithdrawal", format(money(wallet.get("unwithdrawal")) + fact));
    }

    /** The scopes of MyTeamFm: 1 same hospital and department, 2 same hospital, 3 same area and department, 4 the alliance (same department). */
    private static boolean inScope(Map<String, Object> me, Map<String, Object> other, String type) {
        boolean department = same(me, other, "departmentId");
        switch (type == null ? "" : type) {
            case "1":
                return department && same(me, other, "hospitalId");
            case "2":
                return same(me, other, "hospitalId");
            case "3":
                return department && same(me, other, "areaId");
            case "4":
                return department;
            default:
                return false;
        }
    }

    private static boolean same(Map<String, Object> a, Map<String, Object> b, String column) {
        String value = Store.text(a.get(column));
        return value != null && !value.isEmpty() && value.equals(Store.text(b.get(column)));
    }

    /** A membership between the two doctors in a team of that type, either way round, pending or joined. */
    private static Map<String, Object> member(Store store, Object a, Object b, String type) {
        for (Map<String, Object> row : store.table("teamMembers")) {
            String from = Store.text(row.get("doctorId"));
            String to = Store.text(row.get("targetId"));
            if (Store.text(row.get("type")).equals(type) && (from.equals(Store.text(a)) && to.equals(Store.text(b))
                    || from.equals(Store.text(b)) && to.equals(Store.text(a)))) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, Object> teamDoctor(Map<String, Object> doctor) {
        return Store.row("avatar", doctor.get("avatar"), "nickname", doctor.get("nickname"), "hospital", doctor.get("hospitalName"),
                "department", doctor.get("departmentName"), "title", doctor.get("titleName"), "areaName", doctor.get("areaName"));
    }

    private static Map<String, Object> balanceOf(Store store, String doctorId) {
        Map<String, Object> balance = store.find("balances", "doctorId", doctorId);
        if (balance == null) {
            balance = store.insert("balances", Store.row("doctorId", Integer.parseInt(doctorId), "amount", 0, "_payPassword", null));
        }
        return balance;
    }

    private static Map<String, Object> settingOf(Store store, String doctorId) {
        Map<String, Object> setting = store.find("serviceSettings", "doctorId", doctorId);
        if (setting == null) {
            setting = store.insert("serviceSettings", Store.row("doctorId", Integer.parseInt(doctorId), "first", 0, "referral", 0, "visit", 0,
                    "consultation", 0, "diagnosis", 0, "diasMember", "", "consMember", "", "consDoctor", "", "viewCaseMember", "",
                    "beginsTime", "", "endTime", "", "type", 0, "quantity", 0, "consFreeDoctorIds", new ArrayList<String>()));
        }
        return setting;
    }

    static double money(Object value) {
        try {
            return Double.parseDouble(Store.text(value).trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
