/*
 * Wraps a user profile response. User holds contact details, hospital, area, department and title
 * ids and names, an easemobId, a token and synergy figures, all as strings. It also holds a
 * childrens list of name and id pairs and the friend remark and friend flag.
 */
package cn.melbelia.bean;

import java.util.List;

public class UserBean extends BaseBean {

	public User object;

	public class User {
		public String phone;
		public String sex;
		public String id;
		public String hospitalId;
		public String hospitalName;
		public String areaId;
		public String areaName;
		public String wechat;
		public String docsets;
		public String reviewCount;
		public String goodat;
		public List<Childrens> childrens;
		public String titleName;
		public String qq;
		public String easemobId;
		public String background;
		public String status;
		public String email;
		public String nickname;
		public String titleId;
		public String departmentName;
		public String avatar;
		public String groupName;
		public String departmentId;

		public String token;
		public String synergyNo;
		public String synergyScore;
		public String inviteCount;
		// 好友备注
		public String frinedRemark;
		// 是否有好友关系
		public boolean frineds;
	}

	public class Childrens {
		public String name;
		public String id;
	}
}
