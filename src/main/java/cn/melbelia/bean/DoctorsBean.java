package cn.melbelia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A doctor list (doctor/list.json).
 */
public class DoctorsBean extends BaseBean {
    private List<Doctor> object;

    public List<Doctor> getObject() {
        return object;
    }

    /**
     * Serializable: chosen doctors travel as Intent extras.
     */
    public static class Doctor implements Serializable {
        private String id;
        private String avatar;
        private String nickname;
        private String hospital;
        private String department;
        private String title;
        /** The doctor's fee for the asked service, e.g. "20.00". */
        private String amount;
        /** The doctor has the current user among its free doctors. */
        private boolean freeDoctor;
        /** False when the doctor takes no more of this service now. */
        private boolean service;

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHospital() {
            return hospital;
        }

        public String getDepartment() {
            return department;
        }

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }

        public boolean isFreeDoctor() {
            return freeDoctor;
        }

        public boolean isService() {
            return service;
        }
    }
}
