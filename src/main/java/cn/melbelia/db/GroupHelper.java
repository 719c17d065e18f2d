/*
 * Stores and looks up rows of the groups table through one shared writable database. getInstance
 * lazily builds the single instance, and both methods are synchronized on it so calls from
 * different threads do not interleave on the connection.
 */
package cn.melbelia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GroupHelper {
    private static GroupHelper instance;
    private SQLiteDatabase db;
    private GroupHelper(){
        DBOpenHelper helper  = new DBOpenHelper();
        db = helper.getWritableDatabase();
    }
    public static GroupHelper getInstance(){
        if (instance==null){
            synchronized (GroupHelper.class){
                if (instance==null){
                    instance = new GroupHelper();
                }
            }
        }
        return instance;
    }
    public synchronized boolean saveGroup(Group group){
        //插入到数据库
        ContentValues values = new ContentValues();
        values.put("groupid",group.getGroupid());
        values.put("adminid",group.getAdmin());
        values.put("easemobId",group.getEasemobId());
        // insert returns the new row id, or -1 on failure, so only a positive id counts as
        // success.
        long row = db.insert("groups", null, values);
        if (row>0){
            Log.i("GroupHelper","插入成功");
            return true;
        }else {
            return false;
        }

    }


    public synchronized Group getGroup(String easemobId){
        String sql = "select * from groups where easemobId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{easemobId});
        if (cursor!=null){
            Group group = new Group();
            // When several rows share the easemobId, each pass overwrites the fields, so the last
            // row read wins; with no match the returned Group has all fields null instead of being
            // null itself.
            while (cursor.moveToNext()){
                String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
                String adminId = cursor.getString(cursor.getColumnIndex("adminid"));
                String easemobId1 = cursor.getString(cursor.getColumnIndex("easemobId"));
                group.setGroupid(groupid);
                group.setAdmin(adminId);
                group.setEasemobId(easemobId1);

            }
            cursor.close();
            return group;
        }else {
            cursor.close();
            return null;
        }

    }

}
