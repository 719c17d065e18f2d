/*
 * Holds one notice decoded from a JSON string, as HomeDataBean.Notices does. It has string
 * constants for the known noticeType codes and fields for the sender, target, text and read state.
 */
package cn.melbelia.bean;

public class Notice {
	// 系统消息
	public final static String SYSTEM = "1";
	// 团队消息
	public final static String TEAM = "2";

	/**
	 * The type codes are strings, as noticeType is, so compare them with equals and not with ==.
	 */
	public final static String  POST_AT=   "3";

	public final static String POST_REVIEW =   "4";
	
	public final static String NEW_FRIEND = "9";
	
	public final static String CASE_AT = "10";
	
	public final static String CASE_REVIEW = "11";
	
	public final static String ARTICLE_AT = "12";
	
	public final static String ARTICLE_REVIEW = "13";
	
	public final static String NEWPOST = "14";
	
	public final static String CASE_INVITE = "15";
	
	public final static String CASE_FINISH = "16";
	
	// 类型
	public String noticeType;
	// 标题
	public String title;
	// 内容
	public String content;
	// 发送者
	public String fromDoctorId;
	public int status;
	// 是否已读
	public boolean isRead;
	public String bbsId;
	public String nickname;
	public String sourceDoctor;
	public String postId;
	public String department;
	public String avatar;
	public String message;
	public String hospital;
	public String targetId;

}
