/*
 * Response bean for a page of patient entries. Each Patient carries display fields read through
 * getters, plus a list of nested Doctor entries that hold only an avatar.
 */
package cn.melbelia.bean;

import java.util.List;

/**
 * A page of patients (diagnosis requests) for the patient centre.
 */
public class PatientBean extends BaseBean {
    private List<Patient> object;

    public List<Patient> getObject() {
        return object;
    }

    public static class Patient {
        /** The diagnosis id, read back with getStringExtra. */
        private String id;
        private String avatar;
        /**
         * Null when the response has no images key.
         */
        private List<String> images;
        private String nickname;
        private String areaName;
        private String createDate;
        private String zhusu;
        /** "1".."4" or "10". */
        private String status;
        private List<Doctor> doctors;
        /**
         * Kept as a string, like the other counts in these beans, rather than parsed as a number.
         */
        private String commentCount;

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public List<String> getImages() {
            return images;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getZhusu() {
            return zhusu;
        }

        public String getStatus() {
            return status;
        }

        public List<Doctor> getDoctors() {
            return doctors;
        }

        public String getCommentCount() {
            return commentCount;
        }
    }

    /**
     * A separate type from DoctorsBean.Doctor despite the shared name. It has one public field and
     * no getter.
     */
    public static class Doctor {
        public String avatar;
    }
}
