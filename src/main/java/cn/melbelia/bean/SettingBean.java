/*
 * Wraps a settings response. Setting implements Serializable and mixes int fields with string time
 * bounds, string member and doctor values, and a list of free doctor ids.
 */
package cn.melbelia.bean;

import java.io.Serializable;
import java.util.List;

public class SettingBean extends BaseBean {
	public Setting object;

	public class Setting implements Serializable {
		public int first;
		public String endTime;
		public String beginsTime;
		public int diagnosis;
		public String diasMember;
		public int consultation;
		public String consMember;
		public String consDoctor;
		public int referral;
		public String viewCaseMember;
		public List<String> consFreeDoctorIds;
		public int count;
		public int quantity;
		public int type;
		public int visit;

	}
}
