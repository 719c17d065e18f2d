/*
 * Wraps a list of notifications whose content arrives as a JSON string and is decoded into a
 * Contact only when it is read.
 */
package cn.melbelia.bean;

import android.text.TextUtils;

import cn.melbelia.utils.JsonUtil;

import java.util.List;

public class NewFriendBean extends BaseBean {

	public List<Notifycation> object;

	public class Notifycation {
		public String noticeType;
		public String status;
		public String id;
		public String title;
		public String createDate;
		public String doctorId;
		public String pushDate;
		public String bizzId;
		private String content;
		private Contact contentBean;
		public String targetType;

		/**
		 * Returns null for a null or empty content string. Otherwise it parses once and caches
		 * contentBean, and tries again on later calls if parsing gave null.
		 */
		public Contact getContent() {
			if (TextUtils.isEmpty(content)) {
				return null;
			} else {
				if (contentBean == null) {
					contentBean = JsonUtil.getBean(content, Contact.class);
				}
				return contentBean;
			}
		}
	}

	public class Contact {
		public String hospital;
		public String targetId;
		public String fromDoctorId;
		public String type;
		public String avatar;
		public String nickname;
		public String message;

	}
}
