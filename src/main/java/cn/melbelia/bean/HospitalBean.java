/*
 * Wraps a response whose object lists hospital id and name pairs.
 */
package cn.melbelia.bean;

import java.util.List;

public class HospitalBean extends BaseBean {

	public List<Hospital> object;

	public static class Hospital {
		public String id;
		public String name;
	}
}
