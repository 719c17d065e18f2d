/*
 * Stand-in backend: training college endpoints (articles with their price, purchases, likes,
 * favourites, reviews, experts and their followers, article notices) and the article payment from
 * the in-app balance.
 *
 * Tables: training_articles (doctorId = author, articleCategory "1" lecture / "2" expert column,
 * fees > 0 = paid, images, video, hits), training_purchases, training_ups, training_favorites
 * (doctorId, trainingId), training_reviews, training_teachers (the experts), training_attentions
 * (doctorId follows selectDoctorId), training_fees (price options).
 * Shared: notices (HomeApi.notify; noticeType "12" @ / "13" comment, bizzId = the article; HomeApi's
 * notice/read.json with type "5" clears them), balances (the wallet's; debited by a payment),
 * coupons (type "2" = usable for articles) and the author's income (WalletApi.credit, type "6").
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;

/**
 * Registers route handlers that read and change rows of the shared Store. List routes go through
 * articlesNewestFirst and college. The detail and review routes let a viewer in through mayRead,
 * which passes for a free article, the viewer's own article, or one with a training_purchases row.
 * Ups, favourites and follows are checked with has or attention before each insert, so each pair
 * gets only one row. Reviews raise notices through notice and HomeApi.notify. pay takes off any
 * coupon, debits the balance, and credits the author through WalletApi.credit.
 */
final class TrainingApi {
    private TrainingApi() {
    }

    static void register(ApiServer server) {
        final Store store = server.store;
        server.route("training/list.json", request -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> article : articlesNewestFirst(store)) {
                if (request.get("articleCategory", "1").equals(Store.text(article.get("articleCategory")))) {
                    found.add(college(store, article, request.get("doctorId")));
                }
            }
            return Reply.page(found, request.getInt("pageNumber", 1), request.getInt("pageSize", 10));
        });
        server.route("training/search.json", request -> {
            String keyword = request.get("keyword", "");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> article : articlesNewestFirst(store)) {
                if (Store.text(article.get("title")).contains(keyword) || Store.text(article.get("content")).contains(keyword)) {
                    found.add(college(store, article, request.get("doctorId")));
                }
            }
            return Reply.page(found, request.getInt("pageNumber", 1), 10);
        });
        server.route("training/famousteacher/list.json", request -> {
            String keyword = request.get("keyword", "");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> teacher : store.table("training_teachers")) {
                Map<String, Object> doctor = store.find("doctors", "id", teacher.get("doctorId"));
                if (doctor == null || !(Store.text(doctor.get("nickname")) + teacher.get("intro")).contains(keyword)) {
                    continue;
                }
                found.add(Store.row("doctorId", Store.text(doctor.get("id")), "doctorName", doctor.get("nickname"),
                        "doctorTitle", doctor.get("titleName"), "avatar", doctor.get("avatar"),
                        "hospitalName", doctor.get("hospitalName"), "departmentName", doctor.get("departmentName"),
                        "intro", teacher.get("intro"), "createDate", teacher.get("createDate")));
            }
            return Reply.page(found, request.getInt("pageNumber", 1), 10);
        });
        server.route("training/my/favorite/list.json", request -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> article : articlesNewestFirst(store)) {
                if (has(store, "training_favorites", request.get("doctorId"), article.get("id"))) {
                    found.add(college(store, article, request.get("doctorId")));
                }
            }
            return Reply.page(found, request.getInt("pageNumber", 1), 10);
        });
        server.route("training/columnList.json", request -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> article : articlesNewestFirst(store)) {
                if (String.valueOf(request.get("selectDoctorId")).equals(Store.text(article.get("doctorId")))) {
                    found.add(college(store, article, request.get("doctorId")));
                }
            }
            return Reply.page(found, request.getInt("pageNumber", 1), 10);
        });
        server.route("training/detail.json", request -> {
            Map<String, Object> article = store.find("training_articles", "id", request.get("id"));
            if (article == null) {
                return Reply.fail("0", "文章不存在");
            }
            String viewer = request.get("doctorId");
            if (!mayRead(store, article, viewer)) {
                return Reply.fail("0", "请先购买该文章");
            }
            article.put("hits", number(article.get("hits")) + 1);
            Map<String, Object> author = author(store, article);
            List<?> images = (List<?>) article.get("images");
            return Reply.ok(Store.row("id", Store.text(article.get("id")), "title", article.get("title"),
                    "content", article.get("content"), "avatar", author.get("avatar"),
                    "doctorId", Store.text(article.get("doctorId")), "doctorName", author.get("nickname"),
                    "hospitalName", author.get("hospitalName"), "createDate", article.get("createDate"),
                    "type", article.get("type"), "articleCategory", article.get("articleCategory"),
                    "status", article.get("status"), "cover", cover(article), "image", images,
                    "video", article.get("video"), "hits", Store.text(article.get("hits")),
                    "reviews", String.valueOf(store.findAll("training_reviews", "trainingId", article.get("id")).size()),
                    "ups", String.valueOf(store.findAll("training_ups", "trainingId", article.get("id")).size()),
                    "uped", has(store, "training_ups", viewer, article.get("id")),
                    "favorited", has(store, "training_favorites", viewer, article.get("id")),
                    "notAllowed", false));
        });
        server.route("training/review/list.json", request -> {
            List<Map<String, Object>> found = new ArrayList<>();
            List<Map<String, Object>> reviews = store.findAll("training_reviews", "trainingId", request.get("id"));
            for (int i = reviews.size() - 1; i >= 0; i--) {
                Map<String, Object> review = reviews.get(i);
                Map<String, Object> doctor = store.find("doctors", "id", review.get("doctorId"));
                found.add(Store.row("content", review.get("content"), "avatar", doctor.get("avatar"),
                        "nickname", doctor.get("nickname"), "hospitalName", doctor.get("hospitalName"),
                        "createDate", review.get("createDate"), "images", review.get("images"),
                        "doctorId", Store.text(doctor.get("id")), "doctorMobile", doctor.get("phone"),
                        "doctorEsemobId", doctor.get("easemobId"), "memo", "", "ats", new ArrayList<Object>()));
            }
            int pageSize = request.getInt("pageSize", 0);
            return Reply.page(found, request.getInt("pageNumber", 1), pageSize > 0 ? pageSize : 100);
        });
        server.route("training/review.json", request -> {
            Map<String, Object> article = store.find("training_articles", "id", request.get("id"));
            String from = request.get("doctorId");
            if (article == null || !mayRead(store, article, from)) {
                return Reply.fail("0", article == null ? "文章不存在" : "请先购买该文章");
            }
            String content = request.get("content", "");
            store.insert("training_reviews", Store.row("trainingId", article.get("id"), "doctorId", Integer.valueOf(from),
                    "content", content, "images", request.fileUrls("images"), "atId", request.get("atId"), "createDate", now()));
            if (request.get("atId") != null) {
                notice(store, article, from, request.get("atId"), "12", content);
            }
            notice(store, article, from, Store.text(article.get("doctorId")), "13", content);
            return Reply.ok(null).message("评论成功");
        });
        server.route("training/up.json", request -> {
            if (store.find("training_articles", "id", request.get("id")) == null) {
                return Reply.fail("0", "文章不存在");
            }
            if (has(store, "training_ups", request.get("doctorId"), request.get("id"))) {
                return Reply.fail("0", "您已经点过赞了");
            }
            store.insert("training_ups", Store.row("doctorId", request.get("doctorId"), "trainingId", request.get("id")));
            return Reply.ok(null).message("点赞成功");
        });
        server.route("training/favorite.json", request -> {
            if (store.find("training_articles", "id", request.get("id")) == null) {
                return Reply.fail("0", "文章不存在");
            }
            if (!has(store, "training_favorites", request.get("doctorId"), request.get("id"))) {
                store.insert("training_favorites", Store.row("doctorId", request.get("doctorId"), "trainingId", request.get("id")));
            }
            return Reply.ok(null).message("收藏成功");
        });
        server.route("training/unfavorite.json", request -> {
            store.table("training_favorites").remove(pair(store, "training_favorites", request.get("doctorId"), request.get("id")));
            return Reply.ok(null).message("已取消收藏");
        });
        server.route("training/fees.json", request -> {
            List<Map<String, Object>> options = new ArrayList<>();
            for (Map<String, Object> fees : store.table("training_fees")) {
                options.add(Store.row("fees", fees.get("fees"), "withhold", fees.get("withhold")));
            }
            return Reply.ok(options);
        });
        server.route("training/publish.json", request -> {
            if (store.find("doctors", "id", request.get("doctorId")) == null) {
                return Reply.fail("-2", "登录异常");
            }
            double fees;
            try {
                fees = Double.parseDouble(request.get("fees", "0"));
            } catch (NumberFormatException e) {
                return Reply.fail("0", "阅读价格不正确");
            }
            if (fees < 0) {
                return Reply.fail("0", "阅读价格不正确");
            }
            store.insert("training_articles", Store.row("doctorId", Integer.valueOf(request.get("doctorId")), "articleCategory", "2",
                    "type", request.get("type", "5"), "status", "1", "fees", fees, "title", request.get("title"),
                    "content", request.get("content"), "images", request.fileUrls("images"), "video", request.get("video", ""),
                    "hits", 0, "createDate", now()));
            return Reply.ok(null).message("发布成功");
        });
        server.route("doctor/details.json", request -> {
            Map<String, Object> doctor = store.find("doctors", "id", request.get("selectDoctorId"));
            if (doctor == null) {
                return Reply.fail("0", "医生不存在");
            }
            return Reply.ok(Store.row("id", Store.text(doctor.get("id")), "nickname", doctor.get("nickname"),
                    "avatar", doctor.get("avatar"), "title", doctor.get("titleName"), "hospital", doctor.get("hospitalName"),
                    "mobile", doctor.get("phone"), "goodat", doctor.get("goodat"), "background", doctor.get("background"),
                    "countAttentions", store.findAll("training_attentions", "selectDoctorId", doctor.get("id")).size(),
                    "countArticle", String.valueOf(store.findAll("training_articles", "doctorId", doctor.get("id")).size()),
                    "attentions", attention(store, request.get("doctorId"), request.get("selectDoctorId")) != null));
        });
        server.route("doctor/attention.json", request -> {
            if (store.find("doctors", "id", request.get("selectDoctorId")) == null
                    || String.valueOf(request.get("doctorId")).equals(request.get("selectDoctorId"))) {
                return Reply.fail("0", "关注失败");
            }
            if (attention(store, request.get("doctorId"), request.get("selectDoctorId")) == null) {
                store.insert("training_attentions", Store.row("doctorId", request.get("doctorId"), "selectDoctorId", request.get("selectDoctorId")));
            }
            return Reply.ok(null).message("关注成功");
        });
        server.route("doctor/unattention.json", request -> {
            store.table("training_attentions").remove(attention(store, request.get("doctorId"), request.get("selectDoctorId")));
            return Reply.ok(null).message("已取消关注");
        });
        server.route("notice/training.json", request -> {
            List<Map<String, Object>> atme = new ArrayList<>();
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> notice : store.findAll("notices", "doctorId", request.get("doctorId"))) {
                String type = Store.text(notice.get("noticeType"));
                if (!"0".equals(Store.text(notice.get("status"))) || !("12".equals(type) || "13".equals(type))) {
                    continue;
                }
                Map<String, Object> item = Store.row("id", Store.text(notice.get("id")), "bizzId", notice.get("bizzId"),
                        "date", notice.get("date"), "status", "0", "title", notice.get("title"), "content", notice.get("content"));
                ("12".equals(type) ? atme : comments).add(0, item);
            }
            return Reply.ok(Store.row("atmeNotices", atme, "commentNotices", comments));
        });
        server.route("training/coupons.json", request -> {
            Map<String, Object> article = store.find("training_articles", "id", request.get("trainingId"));
            List<Map<String, Object>> usable = new ArrayList<>();
            for (Map<String, Object> coupon : store.findAll("coupons", "doctorId", request.get("doctorId"))) {
                if (article != null && usable(coupon, article)) {
                    usable.add(Store.row("id", Store.text(coupon.get("id")), "name", coupon.get("name"),
                            "amount", Store.text(coupon.get("amount")), "condition", Store.text(coupon.get("condition")),
                            "count", Store.text(coupon.get("count")), "surplusCount", Store.text(coupon.get("surplusCount")),
                            "effectiveDate", coupon.get("effectiveDate"), "remark", coupon.get("remark")));
                }
            }
            return Reply.ok(usable);
        });
        server.route("training/pay_by_wechat.json", request -> pay(store, request));
    }

    /**
     * Pays an article from the doctor's balance: the price less the coupon is debited, the coupon
     * used up, the purchase recorded and the author credited.
     */
    private static Reply pay(Store store, Request request) {
        Map<String, Object> article = store.find("training_articles", "id", request.get("trainingId"));
        String buyer = request.get("doctorId");
        if (article == null) {
            return Reply.fail("0", "文章不存在");
        }
        if (mayRead(store, article, buyer)) {
            return Reply.fail("0", "您已购买过该文章");
        }
        double price = ((Number) article.get("fees")).doubleValue();
        Map<String, Object> coupon = null;
        if (request.get("couponId") != null) {
            coupon = store.find("coupons", "id", request.get("couponId"));
            if (coupon == null || !buyer.equals(Store.text(coupon.get("doctorId"))) || !usable(coupon, article)) {
                return Reply.fail("0", "优惠券不可用");
            }
            price = Math.max(0, price - WalletApi.money(coupon.get("amount")));
        }
        Map<String, Object> balance = store.find("balances", "doctorId", buyer);
        double amount = balance == null ? 0 : ((Number) balance.get("amount")).doubleValue();
        if (amount < price) {
            return Reply.fail("0", "余额不足");
        }
        if (balance != null) {
            balance.put("amount", Math.round((amount - price) * 100) / 100.0);
        }
        if (coupon != null) {
            coupon.put("surplusCount", String.valueOf((int) WalletApi.money(coupon.get("surplusCount")) - 1));
        }
        store.insert("training_purchases", Store.row("doctorId", buyer, "trainingId", Store.text(article.get("id")), "price", price));
        WalletApi.credit(store, article.get("doctorId"), "6", price, price * 0.1, price * 0.04, "专栏文章：" + article.get("title"));
        return Reply.ok(null).message("支付成功");
    }

    /** An unused, unexpired article coupon (type "2") whose condition the article's price meets. */
    private static boolean usable(Map<String, Object> coupon, Map<String, Object> article) {
        return "2".equals(Store.text(coupon.get("type"))) && WalletApi.money(coupon.get("surplusCount")) > 0
                && Store.text(coupon.get("effectiveDate")).compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())) >= 0
                && WalletApi.money(coupon.get("condition")) <= ((Number) article.get("fees")).doubleValue();
    }

    /** A free article, one's own, or one bought. */
    static boolean mayRead(Store store, Map<String, Object> article, String viewer) {
        return ((Number) article.get("fees")).doubleValue() <= 0
                || String.valueOf(viewer).equals(Store.text(article.get("doctorId")))
                || has(store, "training_purchases", viewer, article.get("id"));
    }

    /** An article as a list row (TrainingCollegeBean.College) seen by the viewer. */
    private static Map<String, Object> college(Store store, Map<String, Object> article, String viewer) {
        Map<String, Object> author = author(store, article);
        String content = Store.text(article.get("content")).replaceAll("<[^>]*>", "");
        double fees = ((Number) article.get("fees")).doubleValue();
        return Store.row("id", Store.text(article.get("id")), "title", article.get("title"),
                "intro", content.length() > 60 ? content.substring(0, 60) : content, "image", cover(article),
                "avatar", author.get("avatar"), "doctorId", Store.text(article.get("doctorId")),
                "doctorName", author.get("nickname"), "doctorTitle", author.get("titleName"),
                "hospitalName", author.get("hospitalName"), "createDate", article.get("createDate"),
                "viewCount", Store.text(article.get("hits")), "type", article.get("type"), "status", article.get("status"),
                "articleCategory", article.get("articleCategory"), "fees", fees, "free", fees > 0,
                "purchased", fees > 0 && mayRead(store, article, viewer), "admin", false);
    }

    private static List<Map<String, Object>> articlesNewestFirst(Store store) {
        List<Map<String, Object>> articles = new ArrayList<>(store.table("training_articles"));
        articles.sort((a, b) -> Store.text(b.get("createDate")).compareTo(Store.text(a.get("createDate"))));
        return articles;
    }

    private static Map<String, Object> author(Store store, Map<String, Object> article) {
        return store.find("doctors", "id", article.get("doctorId"));
    }

    private static String cover(Map<String, Object> article) {
        List<?> images = (List<?>) article.get("images");
        return images == null || images.isEmpty() ? "" : String.valueOf(images.get(0));
    }

    private static Map<String, Object> pair(Store store, String table, Object doctorId, Object trainingId) {
        for (Map<String, Object> row : store.findAll(table, "doctorId", doctorId)) {
            if (String.valueOf(trainingId).equals(Store.text(row.get("trainingId")))) {
                return row;
            }
        }
        return null;
    }

    private static boolean has(Store store, String table, Object doctorId, Object trainingId) {
        return pair(store, table, doctorId, trainingId) != null;
    }

    private static Map<String, Object> attention(Store store, String doctorId, String selectDoctorId) {
        for (Map<String, Object> row : store.findAll("training_attentions", "doctorId", doctorId)) {
            if (String.valueOf(selectDoctorId).equals(Store.text(row.get("selectDoctorId")))) {
                return row;
            }
        }
        return null;
    }

    /** An article notice (12 @, 13 comment) for the target, pushed to the target's bound device. */
    private static void notice(Store store, Map<String, Object> article, String from, String target, String noticeType, String message) {
        Map<String, Object> sender = store.find("doctors", "id", from);
        if (store.find("doctors", "id", target) == null || sender == null || from.equals(target)) {
            return;
        }
        HomeApi.notify(store, Integer.valueOf(target), noticeType, Store.text(article.get("title")), article.get("id"), null,
                Store.row("message", message, "nickname", sender.get("nickname"), "avatar", sender.get("avatar"),
                        "hospital", sender.get("hospitalName"), "department", sender.get("departmentName"), "fromDoctorId", from,
                        "targetId", target, "postId", Store.text(article.get("id")), "title", article.get("title"),
                        "noticeType", noticeType));
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
