/*
 * Wraps a response listing Doctor entries with profile strings, an int id and an int operate
 * value.
 */
package cn.melbelia.bean;

import java.util.List;

public class MyTeamBean extends BaseBean {

    public List<Doctor> object;

    public class Doctor {
        public String avatar;
        public String areaName;
        public String title;
        public String hospital;
        public String department;
        public String nickname;
        public int id;

        public int operate;
    }
}
