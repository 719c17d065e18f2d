/*
 * Defines the SQLite schema of the local database file and opens it: four tables for post notices,
 * friend requests, chat sessions and groups. GroupHelper, NewFriendHelper, NoticeHelper and
 * SessionHepler each build their own instance and ask it for a writable database. That request
 * runs onCreate on a fresh install and onUpgrade when VERSION rises.
 */
package cn.melbelia.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melbelia.MyApplication;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String NAME = "xietong.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; since that only
     * reruns the create statements, a new table appears but new columns in an existing table do
     * not.
     */
    private static final int VERSION = 5;
    public static final String CREATE_NEW_POST = "create table if not exists newpost (id integer primary key autoincrement," +
            "fromDoctorId text," +
            "targetId text," +
            "nickname text," +
            "noticeType text," +
            "avatar text," +
            "postId text," +
            "hospital text," +
            "department text," +
            "message text," +
            "title text," +
            "bbsId text)";
    public static final String CREATE_NEW_FRIEND = "create table if not exists newfriend (id integer primary key autoincrement," +
            "status integer," +
            "isRead integer," +
            "fromDoctorId text," +
            "targetId text," +
            "nickname text," +
            "noticeType text," +
            "avatar text," +
            "postId text," +
            "hospital text," +
            "department text," +
            "message text," +
            "title text," +
            "bbsId text)";
    public static final String CREATE_Session = "create table if not exists session (id integer primary key autoincrement," +
            "senderid text," +
            "sendername text," +
            "senderhead text," +
            "senderphone text," +
            "receiverid text," +
            "receivername text," +
            "receiverhead text," +
            "receiverphone text," +
            "receiverhospital text)";

    /**
     * No primary key or unique column, so saving the same group twice adds a duplicate row.
     */
    public static final String CREATE_Group = "create table if not exists groups (" +
            "groupid text," +
            "adminid text," +
            "easemobId text)";


    /**
     * Uses the application-wide context in MyApplication.instance, so that must be set before any
     * helper is first used.
     */
    public DBOpenHelper() {
        super(MyApplication.instance, NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_NEW_POST);
        db.execSQL(CREATE_NEW_FRIEND);
        db.execSQL(CREATE_Session);
        db.execSQL(CREATE_Group);
    }

    /**
     * 有可能是升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement is guarded by "if not exists", so this only adds tables missing from
        // older versions and leaves existing tables and their rows unchanged.
        if (newVersion > oldVersion) {
            db.execSQL(CREATE_NEW_POST);
            db.execSQL(CREATE_NEW_FRIEND);
            db.execSQL(CREATE_Session);
            db.execSQL(CREATE_Group);
        }
    }

}
