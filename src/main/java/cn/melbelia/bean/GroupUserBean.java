/*
 * Wraps a list of users, each with an int id beside easemobId, avatar and nickname strings.
 */
package cn.melbelia.bean;

import java.util.List;

public class GroupUserBean extends BaseBean {
    public List<User> object;

    public class User {
        public String easemobId;
        public int id;
        public String avatar;
        public String nickname;
    }
}
