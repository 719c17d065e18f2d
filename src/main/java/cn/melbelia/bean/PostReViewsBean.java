package cn.melbelia.bean;

import java.util.List;

/**
 * The replies of a post.
 */
public class PostReViewsBean extends BaseBean {
    private List<Reviews> object;

    public List<Reviews> getObject() {
        return object;
    }

    public static class Reviews extends BaseReviewsBean {
        private String reviewId;
        public String postId;
        private String avatar;
        /** Compared with equals, so never null in an answer. */
        private String doctorName;
        private String doctorHospital;
        private String createDate;
        private List<String> images;

        public String getReviewId() {
            return reviewId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getDoctorHospital() {
            return doctorHospital;
        }

        public String getCreateDate() {
            return createDate;
        }

        public List<String> getImages() {
            return images;
        }

        /**
         * Returns the inherited content field, like the other review beans.
         */
        @Override
        public String getContent() {
            return content;
        }
    }
}
