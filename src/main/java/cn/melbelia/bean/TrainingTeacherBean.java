/*
 * Wraps a response listing Teacher entries, each giving a doctor's name, id, avatar, department,
 * hospital, title, intro and creation date as strings.
 */
package cn.melbelia.bean;

import java.util.List;

public class TrainingTeacherBean extends BaseBean {

	public List<Teacher> object;

	public class Teacher {
		public String doctorName;
		public String avatar;
		public String doctorId;
		public String departmentName;
		public String createDate;
		public String hospitalName;
		public String doctorTitle;
		public String intro;
	}

}
