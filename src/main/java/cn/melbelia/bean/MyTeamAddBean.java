/*
 * Wraps a response listing Team entries with profile strings and an inMyteam flag, all filled from
 * JSON.
 */
package cn.melbelia.bean;

import java.util.List;

public class MyTeamAddBean extends BaseBean {

	public List<Team> object;

	public class Team {
        public String avatar;
        public String areaName;
        public String department;
        public String hospital;
        public String nickname;
        public String id;
        public String title;
        public boolean inMyteam;
    }
}
