/*
 * Lists contact groups, each with its friends; the inner classes are non-static, so serializing a
 * group or friend also writes the enclosing ContactsGroupBean, which is itself Serializable.
 */
package cn.melbelia.bean;

import java.io.Serializable;
import java.util.List;

public class ContactsGroupBean extends BaseBean implements Serializable {

    public class ContactsGroup implements Serializable{
        public String id;
        public String name;
        public List<Friends> friends;
    }

    public class Friends implements Serializable{
        public String id;
        public String avatar;
        public String nickname;
        public String remark;
        public String doctorId;
        public String easemobId;
    }

    public List<ContactsGroup> object;
}
