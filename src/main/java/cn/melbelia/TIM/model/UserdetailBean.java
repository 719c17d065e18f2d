/*
 * Holds the user details answer of the server, filled by JSON parsing because no setters exist.
 * The object is null when the answer carries no user.
 */
package cn.melbelia.TIM.model;

import cn.melbelia.bean.BaseBean;

/**
 * Answer of im/chat/user/info.json: the doctor behind an IM id.
 */
public class UserdetailBean extends BaseBean {
    private Userdetail object;

    public Userdetail getObject() {
        return object;
    }

    public static class Userdetail {
        /**
         * This is a number here, whereas friendsEvent keeps its doctor id as a String.
         */
        private int id;
        private String nickname;
        private String avatar;
        private String hospital;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getHospital() {
            return hospital;
        }
    }
}
