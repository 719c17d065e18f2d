/*
 * Keeps incoming friend requests in the newfriend table, one Notice per row with a read flag and a
 * status. Callers save a notice when it arrives, list all of them, count the unread ones and
 * delete them by postId. The single instance holds one writable database from its own
 * DBOpenHelper.
 */
package cn.melbelia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melbelia.bean.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能：添加对新朋友的申请数据库
 */
public class NewFriendHelper {
    private static NewFriendHelper instance;
    private SQLiteDatabase db;
    private NewFriendHelper(){
        DBOpenHelper helper  = new DBOpenHelper();
        db = helper.getWritableDatabase();
    }
    public static NewFriendHelper getInstance(){
        if (instance==null){
            synchronized (NewFriendHelper.class){
                if (instance==null){
                    instance = new NewFriendHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns every row regardless of target user or read state; an empty table yields an empty
     * list.
     */
    public List<Notice> getNewFriend(){
        Cursor cursor = db.rawQuery("SELECT * FROM newfriend", null);
        List<Notice> notices = new ArrayList<>();
        while (cursor.moveToNext()){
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
            // isRead is stored as 0 or 1, so any non-zero value reads back as true.
            notice.isRead = cursor.getInt(cursor.getColumnIndex("isRead"))!=0;
            notice.status = cursor.getInt(cursor.getColumnIndex("status"));
            notices.add(notice);
        }
        cursor.close();
        return notices;
    }

    /**
     * Counts rows whose isRead is 0; the string "0" still matches the stored integer because the
     * column has integer affinity, so SQLite converts the argument before comparing.
     */
    public int getUnReadNotice(){
        Cursor cursor = db.rawQuery("SELECT * FROM newfriend WHERE isRead=?", new String[]{"0"});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void saveNotice(Notice notice){
        ContentValues values = new ContentValues();
        values.put("fromDoctorId",notice.fromDoctorId);
        values.put("targetId",notice.targetId);
        values.put("nickname",notice.nickname);
        values.put("noticeType",notice.noticeType);
        values.put("avatar",notice.avatar);
        values.put("postId",notice.postId);
        values.put("hospital",notice.hospital);
        values.put("department",notice.department);
        values.put("message",notice.message);
        values.put("title",notice.title);
        values.put("bbsId",notice.bbsId);
        // ContentValues stores the boolean as 1 or 0, which matches the != 0 test in getNewFriend.
        values.put("isRead",notice.isRead);
        values.put("status",notice.status);

        // No id is supplied and no other column is unique, so replace never meets a conflict and
        // each call adds a new row, duplicates included.
        db.replace("newfriend",null,values);
    }

    /**
     * Removes every row with this postId, whatever its target user.
     */
    public void delete(String postId){
        db.delete("newfriend","postId=?",new String[]{postId});
    }
}
