/*
 * Event for a friend change; each constructor fills either group or remark and sets type to match,
 * leaving the other field null.
 */
package cn.melbelia.bean;

public class EventFriendInfoChange {
    public Type type;

    public String friendId;
    public String remark;
    public ContactsGroupBean.ContactsGroup group;

    public EventFriendInfoChange(String friendId, ContactsGroupBean.ContactsGroup group) {
        this.friendId = friendId;
        this.group = group;
        this.type = Type.GROUP_CHANGE;
    }

    /**
     * A literal null second argument matches both constructors and fails to compile; cast it to
     * pick one.
     */
    public EventFriendInfoChange(String friendId, String remark) {
        this.friendId = friendId;
        this.remark = remark;
        this.type = Type.REMARK;
    }

    public enum Type {
        GROUP_CHANGE,
        REMARK
    }
}
