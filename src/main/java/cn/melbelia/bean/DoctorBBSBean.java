package cn.melbelia.bean;

import java.util.List;

/**
 * The forums list (bbs list for a doctor).
 */
public class DoctorBBSBean extends BaseBean {
    private List<BBS> object;

    public List<BBS> getObject() {
        return object;
    }

    public static class BBS {
        private String id;
        private String title;
        private String attentionCount;
        private String postCount;
        private String image;
        /** The current doctor follows this forum. */
        private boolean attention;
        /** Filled on the client from the local new-post notices. */
        public String newPostCount;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAttentionCount() {
            return attentionCount;
        }

        public String getPostCount() {
            return postCount;
        }

        public String getImage() {
            return image;
        }

        public boolean isAttention() {
            return attention;
        }

        public void setAttention(boolean attention) {
            this.attention = attention;
        }
    }
}
