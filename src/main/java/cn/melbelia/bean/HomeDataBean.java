/*
 * Models a response with several ZhenDuan sections, each holding a count, a name and notices, plus
 * a post list and a seminar count. Each ZhenDuan getter writes a fixed label into name before
 * returning it, so the label comes from code and not from the payload. Notices keeps raw JSON text
 * in a Content wrapper and parses it into a Notice on demand. The parsed Notice is cached in the
 * notice field that getNotice and getContent share.
 */
package cn.melbelia.bean;

import cn.melbelia.utils.JsonUtil;

import java.util.List;

public class HomeDataBean extends BaseBean {

	private HomeData object;

	public HomeData getObject() {
		return object;
	}

	public void setObject(HomeData object) {
		this.object = object;
	}

	public class HomeData {
		private ZhenDuan myCase;
		private ZhenDuan myPartake;
		private ZhenDuan chuzhen;
		private ZhenDuan huizhen;
		private ZhenDuan fuzhen;
		private ZhenDuan zhuanzhen;
		private List<HomePostBean> posts;
		public String seminarsCount;

		/**
		 * This runs on every call and overwrites any name read from JSON; a null section stays
		 * null and gets no label.
		 */
		public ZhenDuan getMyCase() {
			if (myCase != null) {
				myCase.name = "我的病例";
			}
			return myCase;
		}

		public ZhenDuan getMyPartake() {
			if (myPartake != null) {
				myPartake.name = "参与研讨";
			}
			return myPartake;
		}

		public ZhenDuan getChuzhen() {
			if (chuzhen != null) {
				chuzhen.name = "初诊";
			}
			return chuzhen;
		}

		public void setChuzhen(ZhenDuan chuzhen) {
			this.chuzhen = chuzhen;
		}

		public ZhenDuan getHuizhen() {
			if (huizhen != null) {
				huizhen.name = "会诊";
			}
			return huizhen;
		}

		public void setHuizhen(ZhenDuan huizhen) {
			this.huizhen = huizhen;
		}

		public ZhenDuan getFuzhen() {
			if (fuzhen != null) {
				fuzhen.name = "复诊";
			}
			return fuzhen;
		}

		public void setFuzhen(ZhenDuan fuzhen) {
			this.fuzhen = fuzhen;
		}

		public ZhenDuan getZhuanzhen() {
			if (zhuanzhen != null) {
				zhuanzhen.name = "转诊";
			}
			return zhuanzhen;
		}

		public void setZhuanzhen(ZhenDuan zhuanzhen) {
			this.zhuanzhen = zhuanzhen;
		}

		public List<HomePostBean> getPosts() {
			return posts;
		}

		public void setPosts(List<HomePostBean> posts) {
			this.posts = posts;
		}
	}

	public class ZhenDuan {
		public int count;
		public String name;
		public List<Notices> notices;
	}

	public class Notices {
		public String id;
		public String title;
		public Content content;
		public String status;
		public String date;
		public Notice notice;
		public String bizzId;
		public int sumNotice;

		public void setContent(Content content) {
			this.content = content;
		}

		/**
		 * Parses only while nothing is cached; a null parse result leaves notice null, so the next
		 * call tries again.
		 */
		public Notice getNotice() {
			if (notice == null && content != null) {
				notice = JsonUtil.getBean(content.content, Notice.class);
			}
			return notice;
		}

		/**
		 * When no Notice is cached and content text is present, this parses like getNotice, then
		 * returns the message, or an empty string when there is still no Notice.
		 */
		public String getContent() {
			if (this.notice == null) {
				if (content != null && content.content != null) {
					this.notice = JsonUtil.getBean(this.content.content,
							Notice.class);
					if (this.notice != null) {
						return notice.message;
					}
				}
			}
			return this.notice == null ? "" : notice.message;
		}

		class Content {
			public String content;
		}
	}

}
