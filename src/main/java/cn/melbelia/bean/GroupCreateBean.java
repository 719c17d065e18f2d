/*
 * Wraps one easemobId string with an int groupId.
 */
package cn.melbelia.bean;

public class GroupCreateBean extends BaseBean {
    public EasemobId object;

    public class EasemobId {
        public String easemobId;
        public int groupId;
    }
}
