/*
 * Wraps a list of article reviews, each adding author and image fields to the shared review base.
 */
package cn.melbelia.bean;

import java.util.List;

public class ArticleReviewsBean extends BaseBean {
    public List<Reviews> object;
    public class Reviews extends BaseReviewsBean{
        public String avatar;
        public String createDate;
        public String doctorEsemobId;
        public String doctorId;
        public String doctorMobile;
        public List<String> images;
        public String memo;
        public String nickname;
       public String hospitalName;

        /**
         * Meets the abstract getContent by returning the content field, not conent.
         */
        @Override public String getContent() {
            return content;
        }
    }
}
