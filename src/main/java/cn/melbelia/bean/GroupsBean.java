/*
 * Wraps a list of groups; here groupId is a string, unlike the int groupId in GroupInfoBean.
 */
package cn.melbelia.bean;

import java.util.List;

public class GroupsBean extends BaseBean {
    public List<EaseGroup> object;

    public class EaseGroup {

        public String easemobId;
        public String groupId;
        public String groupName;
        public String owner;
    }
}
