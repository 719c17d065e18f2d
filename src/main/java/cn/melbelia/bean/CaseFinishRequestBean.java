/*
 * Holds a list of case-finish requests whose content field is a JSON string that getNotice decodes
 * into a Notice on first use.
 */
package cn.melbelia.bean;

import cn.melbelia.utils.JsonUtil;

import java.util.List;

public class CaseFinishRequestBean extends BaseBean {

    public List<CaseFinishRequest> object;

    public class CaseFinishRequest {

        public String id;
        public String bizzId;
        public String title;
        private String content;
        /**
         * Private cache filled by the first getNotice call that parses to a non-null Notice.
         */
        private Notice notice;
        public String noticeType;
        public String targetType;
        public String doctorId;
        public String pushDate;
        public String createDate;

        public String status;
        public int applyClose;
        public String sumNotice;

        // Parses the JSON content into a Notice once and caches it
        public Notice getNotice() {
            if (notice != null) {
                return notice;
            }

            // No content yields null, and notice stays unset.
            if (content == null) {
                return null;
            }

            notice = JsonUtil.getBean(content,Notice.class);
            // Copies this request's id into the parsed Notice's bbsId; a null parse result is
            // returned as is and leaves notice unset, so the next call parses again.
            if (notice != null && id != null) {
                notice.bbsId = id;
            }
            return notice;
        }
    }
}
