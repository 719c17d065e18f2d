/*
 * Stand-in backend: forum endpoints (圈子): forums and their follows, banners, posts with their
 * views, likes, favourites and replies, the forum notices (@ and reply) and post search.
 * Tables (seed stubs/seed/bbs.json): bbs {id,name,image,easemobId,groupId,_admins:[doctorId]},
 * bbs_follows {bbsId,doctorId}, bbs_banners {bbsId,image,url,title},
 * posts {id,bbsId,doctorId,title,content,images,type,status,hide,hits,_time,_lastReply},
 * post_ups / post_favorites {postId,doctorId}, post_reviews {id,postId,doctorId,content,hide,images,atIds,_time},
 * and the shared notices table of HomeApi (noticeType "3" @ in a post or reply, "4" reply to one's post;
 * notice/read.json is HomeApi's).
 */
package stubserver;

import com.igexin.sdk.PushManager;
import com.tencent.imsdk.TIMStandIn;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;

final class BbsApi {
    private BbsApi() {
    }

    static void register(ApiServer server) {
        final Store store = server.store;
        server.route("bbs/list.json", request -> {
            String me = request.get("doctorId");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> bbs : store.table("bbs")) {
                list.add(Store.row("id", Store.text(bbs.get("id")), "title", bbs.get("name"), "image", bbs.get("image"),
                        "attentionCount", String.valueOf(followers(store, bbs).size()),
                        "postCount", String.valueOf(store.findAll("posts", "bbsId", bbs.get("id")).size()),
                        "attention", follows(store, bbs.get("id"), me)));
            }
            return Reply.ok(list);
        });
        server.route("bbs/attention.json", request -> follow(store, request, true));
        server.route("bbs/unattention.json", request -> follow(store, request, false));
        server.route("bbs/detail.json", request -> {
            Map<String, Object> bbs = store.find("bbs", "id", request.get("bbsId"));
            if (bbs == null) {
                return Reply.fail("0", "圈子不存在");
            }
            ensureGroup(store, bbs);
            List<Object> admins = new ArrayList<>();
            for (Object id : admins(bbs)) {
                Map<String, Object> doctor = store.find("doctors", "id", id);
                if (doctor != null) {
                    admins.add(Store.row("doctorId", Store.text(doctor.get("id")), "name", doctor.get("nickname"),
                            "avatar", doctor.get("avatar"), "easemobId", doctor.get("easemobId")));
                }
            }
            return Reply.ok(Store.row("name", bbs.get("name"), "icon", bbs.get("image"),
                    "postCount", String.valueOf(store.findAll("posts", "bbsId", bbs.get("id")).size()),
                    "attentionCount", String.valueOf(followers(store, bbs).size()),
                    "easemobId", bbs.get("easemobId"), "groupId", Store.text(bbs.get("groupId")),
                    "admin", isAdmin(bbs, request.get("doctorId")), "admins", admins));
        });
        server.route("bbs/banner.json", request -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> banner : store.findAll("bbs_banners", "bbsId", request.get("bbsId"))) {
                list.add(Store.row("image", banner.get("image"), "url", banner.get("url"), "title", banner.get("title")));
            }
            return Reply.ok(list);
        });
        server.route("bbs/post/new.json", request -> {
            List<Map<String, Object>> posts = store.findAll("posts", "bbsId", request.get("bbsId"));
            String type = request.get("type", "3");
            if ("1".equals(type)) {
                posts.removeIf(post -> !"6".equals(Store.text(post.get("type"))));
            }
            sortDesc(posts, "2".equals(type) ? "_lastReply" : "_time");
            return page(request, list2(store, posts));
        });
        server.route("bbs/post/hot.json", request -> {
            List<Map<String, Object>> posts = store.findAll("posts", "bbsId", request.get("bbsId"));
            posts.sort(Comparator.comparingInt((Map<String, Object> post) -> num(post.get("hits"))
                    + store.findAll("post_reviews", "postId", post.get("id")).size()
                    + store.findAll("post_ups", "postId", post.get("id")).size()).reversed());
            return page(request, list2(store, posts));
        });
        server.route("bbs/post/my.json", request -> page(request, myPosts(store, request)));
        server.route("bbs/my/post.json", request -> page(request, myPosts(store, request)));
        server.route("bbs/my/favorite/post.json", request -> {
            List<Map<String, Object>> posts = new ArrayList<>();
            List<Map<String, Object>> favorites = store.findAll("post_favorites", "doctorId", request.get("doctorId"));
            Collections.reverse(favorites);
            for (Map<String, Object> favorite : favorites) {
                Map<String, Object> post = store.find("posts", "id", favorite.get("postId"));
                if (post != null && (request.get("bbsId") == null || request.get("bbsId").equals(Store.text(post.get("bbsId"))))) {
                    posts.add(post);
                }
            }
            return page(request, list2(store, posts));
        });
        server.route("bbs/post/favorite.json", request -> mark(store, "post_favorites", request, true));
        server.route("bbs/post/unfavorite.json", request -> mark(store, "post_favorites", request, false));
        server.route("bbs/post/up.json", request -> {
            if (store.find("posts", "id", request.get("postId")) != null && find(store, "post_ups", request) != null) {
                return Reply.fail("0", "已点赞");
            }
            return mark(store, "post_ups", request, true);
        });
        server.route("bbs/post/delete.json", request -> {
            Map<String, Object> post = store.find("posts", "id", request.get("postId"));
            if (post == null) {
                return Reply.fail("0", "帖子不存在");
            }
            String me = request.get("doctorId");
            if (!Store.text(post.get("doctorId")).equals(me) && !isAdmin(store.find("bbs", "id", post.get("bbsId")), me)) {
                return Reply.fail("0", "只能删除自己的帖子");
            }
            store.table("posts").remove(post);
            for (String table : new String[]{"post_reviews", "post_favorites", "post_ups"}) {
                store.table(table).removeAll(store.findAll(table, "postId", post.get("id")));
            }
            return Reply.ok(null).message("删除成功");
        });
        server.route("bbs/publish.json", request -> {
            Map<String, Object> bbs = store.find("bbs", "id", request.get("bbsId"));
            Map<String, Object> author = store.find("doctors", "id", request.get("doctorId"));
            if (bbs == null || author == null) {
                return Reply.fail("0", "发帖失败");
            }
            if (request.get("title", "").trim().isEmpty() || request.get("content", "").trim().isEmpty()) {
                return Reply.fail("0", "标题和内容不能为空");
            }
            long now = System.currentTimeMillis();
            Map<String, Object> post = store.insert("posts", Store.row("bbsId", bbs.get("id"), "doctorId", author.get("id"),
                    "title", request.get("title"), "content", request.get("content"),
                    "images", new ArrayList<Object>(request.fileUrls("images")), "type", request.get("type", "2"),
                    "status", "0", "hide", request.get("hide", "0"), "hits", 0, "_time", now, "_lastReply", now));
            String name = "1".equals(post.get("hide")) ? "匿名用户" : Store.text(author.get("nickname"));
            for (Map<String, Object> follow : store.findAll("bbs_follows", "bbsId", bbs.get("id"))) {
                if (!Store.text(follow.get("doctorId")).equals(Store.text(author.get("id")))) {
                    push(store, Store.text(follow.get("doctorId")), Store.row("noticeType", "14", "bbsId", Store.text(bbs.get("id")),
                            "postId", Store.text(post.get("id")), "title", post.get("title"), "nickname", name,
                            "message", name + "在" + bbs.get("name") + "发了新帖"));
                }
            }
            for (String at : ids(request.get("atId"))) {
                notice(store, at, "3", author, post, name + "在帖子中@了你", "1".equals(post.get("hide")));
            }
            return Reply.ok(null).message("发帖成功");
        });
        server.route("bbs/post/detail.json", request -> {
            Map<String, Object> post = store.find("posts", "id", request.get("postId"));
            if (post == null) {
                return Reply.fail("0", "帖子不存在");
            }
            Map<String, Object> author = author(store, post);
            Map<String, Object> bbs = store.find("bbs", "id", post.get("bbsId"));
            return Reply.ok(Store.row("postId", Store.text(post.get("id")), "title", post.get("title"), "content", post.get("content"),
                    "nickName", author.get("nickname"), "avatar", author.get("avatar"), "hospitalName", author.get("hospitalName"),
                    "createDate", date(post.get("_time")), "hits", String.valueOf(num(post.get("hits"))),
                    "reviews", String.valueOf(store.findAll("post_reviews", "postId", post.get("id")).size()),
                    "ups", String.valueOf(store.findAll("post_ups", "postId", post.get("id")).size()),
                    "type", Store.text(post.get("type")), "image", post.get("images"),
                    "uped", find(store, "post_ups", request) != null, "favorited", find(store, "post_favorites", request) != null,
                    "bbsName", bbs == null ? "" : bbs.get("name")));
        });
        server.route("bbs/post/view.json", request -> {
            Map<String, Object> post = store.find("posts", "id", request.get("postId"));
            if (post == null) {
                return Reply.fail("0", "帖子不存在");
            }
            post.put("hits", num(post.get("hits")) + 1);
            return Reply.ok(null);
        });
        server.route("bbs/post/review/list.json", request -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> review : store.findAll("post_reviews", "postId", request.get("postId"))) {
                list.add(review(store, review));
            }
            return page(request, list);
        });
        server.route("bbs/post/review.json", request -> {
            Map<String, Object> post = store.find("posts", "id", request.get("postId"));
            Map<String, Object> doctor = store.find("doctors", "id", request.get("doctorId"));
            if (post == null || doctor == null) {
                return Reply.fail("0", "评论失败");
            }
            long now = System.currentTimeMillis();
            List<String> ats = ids(request.get("atId"));
            store.insert("post_reviews", Store.row("postId", post.get("id"), "doctorId", doctor.get("id"),
                    "content", request.get("content", ""), "hide", request.get("hide", "0"),
                    "images", new ArrayList<Object>(ids(request.get("images"))), "atIds", new ArrayList<Object>(ats), "_time", now));
            post.put("_lastReply", now);
            String name = "1".equals(request.get("hide")) ? "匿名用户" : Store.text(doctor.get("nickname"));
            if (!Store.text(post.get("doctorId")).equals(Store.text(doctor.get("id")))) {
                notice(store, Store.text(post.get("doctorId")), "4", doctor, post, name + "评论了你的帖子", "1".equals(request.get("hide")));
            }
            for (String at : ats) {
                notice(store, at, "3", doctor, post, name + "在评论中@了你", "1".equals(request.get("hide")));
            }
            return Reply.ok(null).message("评论成功");
        });
        server.route("bbs/myreview.json", request -> {
            List<Object> reviews = new ArrayList<>();
            for (Map<String, Object> review : store.findAll("post_reviews", "doctorId", request.get("doctorId"))) {
                Map<String, Object> post = store.find("posts", "id", review.get("postId"));
                if (post != null && Store.text(post.get("bbsId")).equals(request.get("bbsId"))) {
                    reviews.add(review(store, review));
                }
            }
            return Reply.ok(Store.row("count", reviews.size(), "reviews", reviews));
        });
        server.route("bbs/delreview.json", request -> {
            Map<String, Object> review = store.find("post_reviews", "id", request.get("reviewId"));
            if (review == null || !Store.text(review.get("doctorId")).equals(request.get("doctorId"))) {
                return Reply.fail("0", "删除失败");
            }
            store.table("post_reviews").remove(review);
            return Reply.ok(null);
        });
        server.route("notice/bbs.json", request -> {
            List<Object> atme = new ArrayList<>();
            List<Object> comments = new ArrayList<>();
            for (Map<String, Object> notice : store.findAll("notices", "doctorId", request.get("doctorId"))) {
                String type = Store.text(notice.get("noticeType"));
                if (("3".equals(type) || "4".equals(type)) && !"2".equals(Store.text(notice.get("status")))) {
                    ("3".equals(type) ? atme : comments).add(0, Store.row("id", Store.text(notice.get("id")), "bizzId", notice.get("bizzId"),
                            "date", notice.get("date"), "status", Store.text(notice.get("status")), "title", notice.get("title"),
                            "content", notice.get("content")));
                }
            }
            return Reply.ok(Store.row("atmeNotices", atme, "commentNotices", comments));
        });
        server.route("bbs/search.json", request -> {
            String keyword = request.get("keyword", "");
            String bbsId = request.get("bbsId");
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> post : store.table("posts")) {
                if ((bbsId == null || bbsId.equals(Store.text(post.get("bbsId"))))
                        && (Store.text(post.get("title")).contains(keyword) || Store.text(post.get("content")).contains(keyword))) {
                    posts.add(post);
                }
            }
            sortDesc(posts, "_time");
            return Reply.ok(list2(store, posts));
        });
    }

    private static Reply follow(Store store, Request request, boolean on) {
        Map<String, Object> bbs = store.find("bbs", "id", request.get("bbsId"));
        Map<String, Object> doctor = store.find("doctors", "id", request.get("doctorId"));
        if (bbs == null || doctor == null) {
            return Reply.fail("0", on ? "关注失败" : "取消关注失败");
        }
        Map<String, Object> follow = null;
        for (Map<String, Object> row : store.findAll("bbs_follows", "bbsId", bbs.get("id"))) {
            if (Store.text(row.get("doctorId")).equals(Store.text(doctor.get("id")))) {
                follow = row;
            }
        }
        ensureGroup(store, bbs);
        String easemobId = Store.text(doctor.get("easemobId"));
        if (on && follow == null) {
            store.insert("bbs_follows", Store.row("bbsId", bbs.get("id"), "doctorId", doctor.get("id")));
            TIMStandIn.addGroupMembers(Store.text(bbs.get("easemobId")), Collections.singletonList(easemobId));
        } else if (!on && follow != null) {
            store.table("bbs_follows").remove(follow);
            if (!isAdmin(bbs, Store.text(doctor.get("id")))) {
                TIMStandIn.removeGroupMembers(Store.text(bbs.get("easemobId")), Collections.singletonList(easemobId));
            }
        }
        return Reply.ok(null).message(on ? "关注成功" : "已取消关注");
    }

    /** The forum's IM group (identify = easemobId): made on first use with the admins and followers. */
    private static void ensureGroup(Store store, Map<String, Object> bbs) {
        String groupId = Store.text(bbs.get("easemobId"));
        if (groupId == null || TIMStandIn.hasGroup(groupId)) {
            return;
        }
        List<String> members = new ArrayList<>();
        String owner = null;
        for (Object id : admins(bbs)) {
            Map<String, Object> doctor = store.find("doctors", "id", id);
            if (doctor != null) {
                members.add(Store.text(doctor.get("easemobId")));
                owner = owner == null ? Store.text(doctor.get("easemobId")) : owner;
            }
        }
        for (Map<String, Object> doctor : followers(store, bbs)) {
            members.add(Store.text(doctor.get("easemobId")));
        }
        TIMStandIn.createGroup(groupId, Store.text(bbs.get("name")), owner, members);
    }

    private static List<Map<String, Object>> followers(Store store, Map<String, Object> bbs) {
        List<Map<String, Object>> doctors = new ArrayList<>();
        for (Map<String, Object> follow : store.findAll("bbs_follows", "bbsId", bbs.get("id"))) {
            Map<String, Object> doctor = store.find("doctors", "id", follow.get("doctorId"));
            if (doctor != null) {
                doctors.add(doctor);
            }
        }
        return doctors;
    }

    private static boolean follows(Store store, Object bbsId, String doctorId) {
        for (Map<String, Object> follow : store.findAll("bbs_follows", "bbsId", bbsId)) {
            if (Store.text(follow.get("doctorId")).equals(doctorId)) {
                return true;
            }
        }
        return false;
    }

    private static List<?> admins(Map<String, Object> bbs) {
        Object admins = bbs.get("_admins");
        return admins instanceof List ? (List<?>) admins : new ArrayList<Object>();
    }

    private static boolean isAdmin(Map<String, Object> bbs, String doctorId) {
        if (bbs == null) {
            return false;
        }
        for (Object id : admins(bbs)) {
            if (Store.text(id).equals(doctorId)) {
                return true;
            }
        }
        return false;
    }

    /** The row of table (post_ups, post_favorites) for the request's doctorId and postId, or null. */
    private static Map<String, Object> find(Store store, String table, Request request) {
        for (Map<String, Object> row : store.findAll(table, "postId", request.get("postId"))) {
            if (Store.text(row.get("doctorId")).equals(request.get("doctorId"))) {
                return row;
            }
        }
        return null;
    }

    private static Reply mark(Store store, String table, Request request, boolean on) {
        if (store.find("posts", "id", request.get("postId")) == null || store.find("doctors", "id", request.get("doctorId")) == null) {
            return Reply.fail("0", "帖子不存在");
        }
        Map<String, Object> row = find(store, table, request);
        if (on && row == null) {
            store.insert(table, Store.row("postId", request.getInt("postId", 0), "doctorId", request.getInt("doctorId", 0)));
        } else if (!on && row != null) {
            store.table(table).remove(row);
        }
        return Reply.ok(null);
    }

    private static List<Object> myPosts(Store store, Request request) {
        List<Map<String, Object>> posts = store.findAll("posts", "doctorId", request.get("doctorId"));
        if (request.get("bbsId") != null) {
            posts.removeIf(post -> !request.get("bbsId").equals(Store.text(post.get("bbsId"))));
        }
        sortDesc(posts, "_time");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> post : posts) {
            Map<String, Object> bbs = store.find("bbs", "id", post.get("bbsId"));
            list.add(Store.row("postId", Store.text(post.get("id")), "title", post.get("title"), "intro", intro(post),
                    "image", firstImage(post), "postType", Store.text(post.get("type")), "hits", String.valueOf(num(post.get("hits"))),
                    "bbsName", bbs == null ? "" : bbs.get("name")));
        }
        return list;
    }

    /** Posts as PostBean2 rows. */
    private static List<Object> list2(Store store, List<Map<String, Object>> posts) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> post : posts) {
            Map<String, Object> author = author(store, post);
            list.add(Store.row("postId", Store.text(post.get("id")), "title", post.get("title"), "intro", intro(post),
                    "image", firstImage(post), "type", Store.text(post.get("type")), "status", Store.text(post.get("status")),
                    "avatar", author.get("avatar"), "doctorName", author.get("nickname"), "doctorTitle", author.get("titleName"),
                    "hospitalName", author.get("hospitalName"), "createDate", date(post.get("_time")),
                    "viewCount", String.valueOf(num(post.get("hits")))));
        }
        return list;
    }

    /** The author as shown: an anonymous name for a hidden post or reply. */
    private static Map<String, Object> author(Store store, Map<String, Object> row) {
        Map<String, Object> doctor = store.find("doctors", "id", row.get("doctorId"));
        if (doctor == null || "1".equals(Store.text(row.get("hide")))) {
            return Store.row("nickname", "匿名用户", "avatar", "", "hospitalName", "", "titleName", "");
        }
        return doctor;
    }

    private static Map<String, Object> review(Store store, Map<String, Object> review) {
        Map<String, Object> author = author(store, review);
        List<Object> ats = new ArrayList<>();
        for (Object id : (List<?>) review.get("atIds")) {
            Map<String, Object> doctor = store.find("doctors", "id", id);
            if (doctor != null) {
                ats.add(Store.row("id", Store.text(doctor.get("id")), "nickname", doctor.get("nickname")));
            }
        }
        return Store.row("reviewId", Store.text(review.get("id")), "postId", Store.text(review.get("postId")),
                "doctorId", Store.text(review.get("doctorId")), "doctorName", author.get("nickname"),
                "doctorHospital", author.get("hospitalName"), "avatar", author.get("avatar"),
                "createDate", date(review.get("_time")), "content", review.get("content"), "images", review.get("images"), "ats", ats);
    }

    /** Stores a forum notice (noticeType "3" @, "4" reply) for a doctor; HomeApi.notify pushes it to the doctor's device. */
    private static void notice(Store store, String doctorId, String noticeType, Map<String, Object> from, Map<String, Object> post,
                               String message, boolean hide) {
        if (store.find("doctors", "id", doctorId) == null) {
            return;
        }
        HomeApi.notify(store, doctorId, noticeType, Store.text(post.get("title")), post.get("id"), null, Store.row(
                "fromDoctorId", Store.text(from.get("id")), "nickname", hide ? "匿名用户" : from.get("nickname"),
                "avatar", hide ? "" : from.get("avatar"), "hospital", from.get("hospitalName"), "department", from.get("departmentName"),
                "title", post.get("title"), "message", message, "postId", Store.text(post.get("id")), "targetId", doctorId,
                "noticeType", Store.text(post.get("type")), "bbsId", Store.text(post.get("bbsId"))));
    }

    /** Hands a notice payload to the push stand-in when the doctor's device is bound. */
    private static void push(Store store, String doctorId, Map<String, Object> payload) {
        Map<String, Object> doctor = store.find("doctors", "id", doctorId);
        if (doctor != null && doctor.get("_clientId") != null) {
            payload.put("targetId", doctorId);
            PushManager.deliver(Store.text(doctor.get("_clientId")), ApiServer.GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Reply page(Request request, List<?> list) {
        return Reply.page(list, request.getInt("pageNumber", 1), request.getInt("pageSize", 10));
    }

    private static void sortDesc(List<Map<String, Object>> rows, final String column) {
        rows.sort((a, b) -> Long.compare(lng(b.get(column)), lng(a.get(column))));
    }

    private static String intro(Map<String, Object> post) {
        String text = Store.text(post.get("content")).replaceAll("<[^>]*>", "");
        return text.length() > 60 ? text.substring(0, 60) : text;
    }

    private static String firstImage(Map<String, Object> post) {
        List<?> images = (List<?>) post.get("images");
        return images == null || images.isEmpty() ? "" : Store.text(images.get(0));
    }

    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    static int num(Object value) {
        try {
            return Integer.parseInt(Store.text(value));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long lng(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static String date(Object millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lng(millis)));
    }
}
