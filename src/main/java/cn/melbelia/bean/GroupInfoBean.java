/*
 * Wraps one group's details; groupId, admin and count are ints here, while images is a list of
 * strings.
 */
package cn.melbelia.bean;

import java.util.List;

public class GroupInfoBean extends BaseBean {
    public GroupInfo object;

    public class GroupInfo {
        public String easemobId;
        public int groupId;
        public String name;
        public int admin;
        public int count;
        public List<String> images;
    }
}
