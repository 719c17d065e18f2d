/*
 * Wraps a response listing groups, each with a name, an easemobId, int admin, groupId and count
 * fields, and image strings.
 */
package cn.melbelia.bean;

import java.util.ArrayList;
import java.util.List;

public class MyGroupInfo extends BaseBean {
	public ArrayList<GroupInfo> object;

	public class GroupInfo {
		public String name;
		public String easemobId;
		public int admin;
		public int groupId;
		public int count;
		public List<String> images;
	}
}
