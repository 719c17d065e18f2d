package cn.melbelia.bean;

import java.util.List;

/**
 * The doctors that can be chosen as free doctors, in three groups
 * (personal/service/setting/friends.json). All three lists must be present.
 */
public class FreeDoctorBean extends BaseBean {
    public Data object;

    public static class Data {
        public List<FreeDoctor> doctors1;
        public List<FreeDoctor> doctors2;
        public List<FreeDoctor> doctors3;
    }

    public static class FreeDoctor {
        public String id;
        public String avatar;
        public String nickname;
        public String hospital;
        public String department;
        public String title;
    }
}
