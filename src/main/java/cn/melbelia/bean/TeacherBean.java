/*
 * Wraps a response describing one teacher profile, with a follower count as an int, an attentions
 * flag and the article count as a string.
 */
package cn.melbelia.bean;

public class TeacherBean extends BaseBean {

	public Teacher object;

	public class Teacher {
		public String hospital;
		public String nickname;
		public String title;
		public String avatar;
		public String mobile;
		public String id;
		public int countAttentions;
		public boolean attentions;
		public String goodat;
		public String background;
		public String countArticle;
	}

}
