/*
 * Keeps pending notices in the newpost table and answers the list and count queries behind unread
 * badges. Every query and delete filters on targetId equal to the id of MyApplication.curUser, so
 * those methods read the current user while saveNotice does not. Notices are grouped by numeric
 * noticeType codes passed as strings. Each count method covers a fixed set of codes, and the
 * matching delete method clears the same set for one post, article or case id. All methods are
 * synchronized on the single instance.
 */
package cn.melbelia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能：消息提醒
 */
public class NoticeHelper {
    private static NoticeHelper instance;
    private SQLiteDatabase db;
    private String TAG = "NoticeHelper";

    private NoticeHelper() {
        DBOpenHelper helper = new DBOpenHelper();
        db = helper.getWritableDatabase();
    }

    public static NoticeHelper getInstance() {
        if (instance == null) {
            synchronized (NoticeHelper.class) {
                if (instance == null) {
                    instance = new NoticeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Plain insert with no duplicate check, so the same notice received twice is counted twice;
     * targetId decides which user later sees it.
     */
    public synchronized void saveNotice(Notice notice) {
        ContentValues values = new ContentValues();
        values.put("fromDoctorId", notice.fromDoctorId);
        values.put("targetId", notice.targetId);
        values.put("nickname", notice.nickname);
        values.put("noticeType", notice.noticeType);
        values.put("avatar", notice.avatar);
        values.put("postId", notice.postId);
        values.put("hospital", notice.hospital);
        values.put("department", notice.department);
        values.put("message", notice.message);
        values.put("title", notice.title);
        values.put("bbsId", notice.bbsId);
        db.insert("newpost", null, values);
    }

    /**
     * 通过类型获取 通知列表
     *
     * @param noticeType 消息类型
     */
    public synchronized List<Notice> getNotice(String noticeType) {
        // The id is prefixed with an empty string to turn it into a text argument; the rows come
        // back in no guaranteed order.
        Cursor cursor = db.rawQuery("SELECT * FROM newpost WHERE targetId=? AND noticeType=?", new String[]{"" + MyApplication.curUser.getId(), noticeType});
        List<Notice> notices = new ArrayList<>();
        while (cursor.moveToNext()) {
            Notice notice = new Notice();
            notice.fromDoctorId = cursor.getString(cursor.getColumnIndex("fromDoctorId"));
            notice.targetId = cursor.getString(cursor.getColumnIndex("targetId"));
            notice.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            notice.noticeType = cursor.getString(cursor.getColumnIndex("noticeType"));
            notice.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            notice.postId = cursor.getString(cursor.getColumnIndex("postId"));
            notice.hospital = cursor.getString(cursor.getColumnIndex("hospital"));
            notice.department = cursor.getString(cursor.getColumnIndex("department"));
            notice.message = cursor.getString(cursor.getColumnIndex("message"));
            notice.title = cursor.getString(cursor.getColumnIndex("title"));
            notice.bbsId = cursor.getString(cursor.getColumnIndex("bbsId"));
            notices.add(notice);
        }
        cursor.close();
        return notices;
    }

    /**
     * 通过类型获取 类型的个数
     */
    public synchronized int getNoticeCount(String noticeType) {
        // Only the row count is needed, so the cursor is counted and closed without reading any
        // column.
        Cursor cursor = db.rawQuery("SELECT * FROM newpost WHERE targetId=? AND noticeType=?", new String[]{"" + MyApplication.curUser.getId(), noticeType});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 论坛消息的个数(@、评论)
     */
    public synchronized int getPostMsgNoticeCount() {
        // The parentheses around the OR keep the targetId filter on both codes; without them, "A
        // AND B OR C" would count code 4 rows belonging to any user.
        Cursor cursor = db.rawQuery("SELECT noticeType FROM newpost WHERE targetId=? " +
                        "AND (noticeType=? OR noticeType=?)",
                new String[]{"" + MyApplication.curUser.getId(),
                        "3", "4"});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 论坛下新帖通知的个数
     */
    public synchronized int getNewPostCount(String bbsId) {
        // Counts code 14 rows for one forum; clearing them takes delete with the same bbsId and
        // the code "14".
        Cursor cursor = db.rawQuery("SELECT * FROM newpost WHERE targetId=? " +
                        "AND bbsId=? AND noticeType=?",
                new String[]{"" + MyApplication.curUser.getId(), bbsId, "14"});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 文章消息的个数(@、评论)
     */
    public synchronized int getArticleMsgNoticeCount() {
        // Uses the same parenthesised OR form as the post count, for codes 12 and 13.
        Cursor cursor = db.rawQuery("SELECT noticeType FROM newpost " +
                        "WHERE targetId=? AND (noticeType=? OR noticeType=?)",
                new String[]{"" + MyApplication.curUser.getId(),
                        "12", "13"});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 病例消息的个数(@、作答（上传病例）、评论)
     */
    public synchronized int getCaseMsgNoticeCount() {
        // Covers three codes, the same set that deleteCaseMsg clears for a single case.
        Cursor cursor = db.rawQuery("SELECT noticeType FROM newpost " +
                        "WHERE targetId=? " +
                        "AND (noticeType=? OR noticeType=? OR noticeType=?)",
                new String[]{"" + MyApplication.curUser.getId(),
                        "10", "11", "15"});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * 系统消息的个数
     */
    public synchronized int getSystemMsgNoticeCount() {
        Cursor cursor = db.rawQuery("SELECT noticeType FROM newpost WHERE targetId=? " +
                        "AND (noticeType=? OR noticeType=?)",
                new String[]{"" + MyApplication.curUser.getId(),
                        "1", "2"});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * 病例完成的请求
     */
    public synchronized int getCaseFinishRequestCount(String answerId) {
        // Any exception here, including a NullPointerException when there is no current user, is
        // printed and reported as a count of 0.
        try {
            Cursor cursor = db.rawQuery("SELECT noticeType FROM newpost WHERE targetId=? " +
                            "AND noticeType=? AND postId=?",
                    new String[]{"" + MyApplication.curUser.getId(),
                            "16", answerId});

            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 根据论坛id删除 id及通知类型对应的未读消息
     */
    public synchronized void delete(String bbsId, String noticeType) {
        // delete returns the number of rows removed, which is only logged; it is 0 when nothing
        // matched.
        long delete = db.delete("newpost", "targetId=? " +
                        "AND bbsId=? AND noticeType=?",
                new String[]{"" + MyApplication.curUser.getId(), bbsId, noticeType});
        Log.i(TAG, "删除新帖通知:" + delete + "bbsId = " + bbsId);
    }

    /**
     * 论坛 根据帖子id 删除@和评论通知
     */
    public synchronized void deletePostMsg(String postId) {
        // Same codes as getPostMsgNoticeCount but limited to one post, so that badge count drops
        // by exactly the rows removed here.
        long delete = db.delete("newpost", "targetId=? " +
                        "AND postId=? AND (noticeType=? OR noticeType=?)",
                new String[]{"" + MyApplication.curUser.getId(), postId,
                        "3", "4"});
        Log.i(TAG, "删除论坛评论通知(@ 跟 评论):" + delete + " postId = " + postId);
    }

    /**
     * 文章 根据文章id 删除@和评论通知
     */
    public synchronized void deleteArticleMsg(String articleId) {
        long delete = db.delete("newpost", "targetId=? " +
                        "AND postId=? AND (noticeType=? OR noticeType=?)",
                new String[]{"" + MyApplication.curUser.getId(), articleId,
                        "12", "13"});
        Log.i(TAG, "删除文章评论通知(@ 跟 评论):" + delete + " articleId = " + articleId);
    }

    /**
     * 论坛 根据病例id 删除@和评论通知
     */
    public synchronized void deleteCaseMsg(String caseId) {
        // Removes only codes 10, 11 and 15 for this id; code 16 rows with the same postId, counted
        // by getCaseFinishRequestCount, stay.
        long delete = db.delete("newpost", "targetId=? " +
                        "AND postId=? AND (noticeType=? OR noticeType=? OR noticeType=?)",
                new String[]{"" + MyApplication.curUser.getId(), caseId,
                        "10", "11", "15"});
        Log.i(TAG, "删除病例评论通知(@ 跟 评论):" + delete + " caseId = " + caseId);
    }

    /**
     * 删除系统消息
     */
    public synchronized void deleteSystemMsg(String noticeType) {
        // Clears every row of the given code for the current user, across all posts and forums.
        long delete = db.delete("newpost", "targetId=?" +
                        " AND noticeType=?",
                new String[]{"" + MyApplication.curUser.getId(),
                        noticeType});
        Log.i(TAG, "删除系统消息:" + delete);
    }

}
