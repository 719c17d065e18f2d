/*
 * Wraps one user record of id, nickname, avatar and hospital strings.
 */
package cn.melbelia.bean;

public class EaseUserBean extends BaseBean {
    public EaseUser object;

    public class EaseUser {

        public String id;
        public String nickname;
        public String avatar;
        public String hospital;
    }
}
