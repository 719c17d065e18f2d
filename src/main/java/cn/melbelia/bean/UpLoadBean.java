/*
 * Response whose object is a single string value.
 */
package cn.melbelia.bean;

public class UpLoadBean extends BaseBean {
	public String object;

}
