/*
 * Wraps one version record whose fields, including force, version and url, all arrive as strings.
 */
package cn.melbelia.bean;

public class VersionBean extends BaseBean {

	public Version object;

	public class Version {
		public String createDate;
		public String force;
		public String version;
		public String id;
		public String updateDate;
		public String url;
		public String device;
		public String updator;
		public String content;
	}

}
