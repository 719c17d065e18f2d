/*
 * Wraps a response listing College entries, which carry the same fields as HomePostBean except
 * reviews, hits and ups. These are strings for author, hospital and counts, a double fee, and
 * free, purchased and admin flags.
 */
package cn.melbelia.bean;

import java.util.List;

public class TrainingCollegeBean extends BaseBean {

	public List<College> object;

	public class College {
		public String id;
		public String hospitalName;
		public String createDate;
		public String image;
		public String avatar;
		public String doctorTitle;
		public String title;
		public String viewCount;
		public String status;
		public String doctorId;
		public String articleCategory;
		public String intro;
		public String doctorName;
		public String type;
		public double fees;
		public boolean free;
		public boolean purchased;
		public boolean admin;
	}

}
