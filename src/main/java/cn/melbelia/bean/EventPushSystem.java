/*
 * Event that sums two NoticeHelper counts, for keys "1" and "2", into unReadCount at construction;
 * the type does not change how the counts are read.
 */
package cn.melbelia.bean;

import cn.melbelia.db.NoticeHelper;

public class EventPushSystem {
    public Type type;
    public int unReadSystem;
    public int unReadTeam;
    public int unReadCount;

    public EventPushSystem(Type type) {
        this.type = type;
        unReadSystem =NoticeHelper.getInstance().getNoticeCount("1");
        unReadTeam = NoticeHelper.getInstance().getNoticeCount("2");
        unReadCount=unReadSystem+unReadTeam;
    }

    public enum Type {
        NEW_MSG,
        DEL_MSG,//删除消息 更新未读数量提示,
    }
}
