/*
 * Models a forum notice response: object holds two notice lists, one of at-mentions and one of
 * comments, and each Notices entry wraps a ContentBean with the sender and target details. The
 * list getters on the outer bean never return null. The Notices getters read through to
 * ContentBean, so callers need no null checks on content. Most of those getters turn a missing
 * content or field into an empty string; getAvatar is the exception and may return null.
 */
package cn.melbelia.bean;

import java.util.ArrayList;
import java.util.List;

public class BBSMsgBean extends BaseBean {
    public ObjBean object;

    /**
     * When object is null this returns a fresh empty list that is not stored, so items added to it
     * are lost; when object exists but atmeNotices is null, the new list is stored in object and
     * later calls return that same list.
     */
    public List<Notices> getAtList() {
        if (object == null) {
            return new ArrayList<>();
        } else {
            if (object.atmeNotices == null) {
                object.atmeNotices = new ArrayList<>();
            }
            return object.atmeNotices;
        }
    }

    /**
     * Same rule as getAtList applied to commentNotices: only a non-null object keeps the created
     * list.
     */
    public List<Notices> getCommentList() {
        if (object == null) {
            return new ArrayList<>();
        } else {
            if (object.commentNotices == null) {
                object.commentNotices = new ArrayList<>();
            }
            return object.commentNotices;
        }
    }

    /**
     * Either list may be null after parsing; the outer getters replace a null list with an empty
     * one when it is read.
     */
    public class ObjBean {
        public List<Notices> atmeNotices;
        public List<Notices> commentNotices;
    }

    /**
     * One notice entry; its own fields are private and reachable only through the getters and
     * setters below.
     */
    public class Notices {
        private String bizzId;
        private String date;
        private String id;
        private String status;
        private String title;
        /**
         * May be null; every read-through getter below checks it before calling into ContentBean.
         */
        private ContentBean content;

        public String getBizzId() {
            return bizzId;
        }

        public void setBizzId(String bizzId) {
            this.bizzId = bizzId;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ContentBean getContent() {
            return content;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        /**
         * Returns the content's message, or an empty string when content or its message is null;
         * the getters from here down to getNoticeType, apart from getAvatar, follow this same
         * pattern.
         */
        public String getMessage() {
            if (content != null && content.getMessage() != null) {
                return content.getMessage();
            } else {
                return "";
            }
        }

        /**
         * Reads the title inside content, not this notice's own title field; getTitle returns the
         * latter.
         */
        public String getContentTitle() {
            if (content != null && content.getTitle() != null) {
                return content.getTitle();
            } else {
                return "";
            }
        }

        public String getFromDoctorId() {
            if (content != null && content.getFromDoctorId() != null) {
                return content.getFromDoctorId();
            } else {
                return "";
            }
        }

        public String getNickname() {
            if (content != null && content.getNickname() != null) {
                return content.getNickname();
            } else {
                return "";
            }
        }

        public String getDepartment() {
            if (content != null && content.getDepartment() != null) {
                return content.getDepartment();
            } else {
                return "";
            }
        }

        public String getTargetId() {
            if (content != null && content.getTargetId() != null) {
                return content.getTargetId();
            } else {
                return "";
            }
        }

        /**
         * Unlike the other read-throughs this returns null when content is null; otherwise
         * ContentBean.getAvatar already maps a null avatar to an empty string, so null here means
         * only that content is missing.
         */
        public String getAvatar() {
            if (content == null) {
                return null;
            }
            return content.getAvatar();
        }

        public String getHospital() {
            if (content != null && content.getHospital() != null) {
                return content.getHospital();
            } else {
                return "";
            }
        }

        public String getPostId() {
            if (content != null && content.getPostId() != null) {
                return content.getPostId();
            } else {
                return "";
            }
        }

        public String getNoticeType() {
            if (content != null && content.getNoticeType() != null) {
                return content.getNoticeType();
            } else {
                return "";
            }
        }
    }

    /**
     * Notice payload fields; only getAvatar substitutes an empty string for null, and the other
     * getters return fields as stored.
     */
    public class ContentBean {
        private String fromDoctorId;
        private String message;
        private String nickname;
        private String title;
        private String department;
        private String targetId;
        private String avatar;
        private String hospital;
        private String postId;
        private String noticeType;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFromDoctorId() {
            return fromDoctorId;
        }

        public void setFromDoctorId(String fromDoctorId) {
            this.fromDoctorId = fromDoctorId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        /**
         * Maps null to an empty string, so Notices.getAvatar gets "" rather than null for a
         * payload without an avatar.
         */
        public String getAvatar() {
            return avatar == null ? "" : avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getPostId() {
            return postId;
        }

        public void setPostId(String postId) {
            this.postId = postId;
        }

        public String getNoticeType() {
            return noticeType;
        }

        public void setNoticeType(String noticeType) {
            this.noticeType = noticeType;
        }
    }
}
