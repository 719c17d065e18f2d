/*
 * Wraps a response whose object is a list of Xietong records, each a flat set of string fields
 * plus a list of image strings.
 */
package cn.melbelia.bean;

import java.util.List;

public class HomeXieTongBean extends BaseBean {

	public List<Xietong> object;

	public class Xietong {
		public String hospital;
		public String id;
		public String createDate;
		public String status;
		public String avatar;
		public String qitabuchong;
		public String fabingshijian;
		public String huizhenyaoqiu;
		public String zhusu;
		public String sn;
		public String huanyan;
		public String nickname;
		public List<String> images;

	}

}
