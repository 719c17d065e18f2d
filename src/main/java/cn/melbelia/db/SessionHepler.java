/*
 * Stores chat session records in the session table, looked up by receiver phone, with the sender's
 * and receiver's id, name, avatar and phone. saveorupdateSession first asks getSession for the
 * receiver. It then either updates the matching row or inserts a new one, which relies on
 * getSession returning an empty Session instead of null when nothing matches. Both methods are
 * synchronized on the single instance, so the lookup and the write inside saveorupdateSession run
 * without another call in between.
 */
package cn.melbelia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 类功能：通道会话
 */
public class SessionHepler {
    private static SessionHepler instance;
    private SQLiteDatabase db;

    private SessionHepler() {
        DBOpenHelper helper = new DBOpenHelper();
        db = helper.getWritableDatabase();
    }

    public static SessionHepler getInstance() {
        if (instance == null) {
            synchronized (SessionHepler.class) {
                if (instance == null) {
                    instance = new SessionHepler();
                }
            }
        }
        return instance;
    }

    /**
     * 没有就添加，否则就修改
     */

    public synchronized void saveorupdateSession(Session session) {
        //插入到数据库
        ContentValues values = new ContentValues();
        // receiverhospital is not put here, so an update leaves that column as it was and an
        // insert leaves it null.
        values.put("senderid", session.getSenderid());
        values.put("sendername", session.getSendername());
        values.put("senderhead", session.getSenderhead());
        values.put("senderphone", session.getSenderphone());
        values.put("receiverid", session.getReceiverid());
        values.put("receivername", session.getReceivername());
        values.put("receiverhead", session.getReceiverhead());
        values.put("receiverphone", session.getReceiverphone());

        // The lookup goes by phone, but the update below matches on the stored receiverid, so
        // every row carrying that receiverid is overwritten.
        Session sessionOld = getSession(session.getReceiverphone());

        // A null receiverid is how an empty result from getSession shows up, and that case takes
        // the insert branch.
        if (sessionOld.getReceiverid() != null) {
            db.update("session", values, "receiverid=?", new String[]{sessionOld.getReceiverid()});
            Log.i("bxjSessionG", "更新成功");
        } else {
            db.insert("session", null, values);
            Log.i("bxjSession", "插入成功");
        }
    }


    /**
     * Returns a Session whose fields are all null when no row has this phone; with several
     * matches, each pass overwrites the fields and the last row read wins.
     */
    public synchronized Session getSession(String receiverphone) {
        String sql = "select * from session where receiverphone=?";
        Cursor cursor = db.rawQuery(sql, new String[]{receiverphone});
        if (cursor != null) {
            Session session = new Session();
            while (cursor.moveToNext()) {
                String senderid = cursor.getString(cursor.getColumnIndex("senderid"));
                String sendername = cursor.getString(cursor.getColumnIndex("sendername"));
                String senderhead = cursor.getString(cursor.getColumnIndex("senderhead"));
                String senderphone = cursor.getString(cursor.getColumnIndex("senderphone"));
                String receiverid = cursor.getString(cursor.getColumnIndex("receiverid"));
                String receivername = cursor.getString(cursor.getColumnIndex("receivername"));
                String receiverhead = cursor.getString(cursor.getColumnIndex("receiverhead"));
                String reveiverphone = cursor.getString(cursor.getColumnIndex("receiverphone"));
                String receiverhospital = cursor.getString(cursor.getColumnIndex("receiverhospital"));
                session.setSenderid(senderid);
                session.setSendername(sendername);
                session.setSenderhead(senderhead);
                session.setSenderphone(senderphone);

                session.setReceiverid(receiverid);
                session.setReceivername(receivername);
                session.setReceiverhead(receiverhead);
                session.setReceiverphone(reveiverphone);
                session.setReceiverhospital(receiverhospital);
            }
            cursor.close();
            return session;
        } else {
            cursor.close();
            return null;
        }

    }

}
