/*
 * Holds one post's details under object, beside whatever BaseBean carries. PostInfo is read-only
 * except for the three counters and the uped and favorited flags, whose setters let a caller
 * change those values in place without reloading the detail.
 */
package cn.melbelia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A post's details (bbs post detail).
 */
public class PostDetailsBean extends BaseBean {
    /**
     * Null until filled; there is no setter, so only a reflective parser sets it.
     */
    private PostInfo object;

    public PostInfo getObject() {
        return object;
    }

    /**
     * Serializable: passed as the "POST" extra when a post is forwarded.
     */
    public static class PostInfo implements Serializable {
        private String title;
        /** HTML. */
        private String content;
        private String nickName;
        private String avatar;
        private String hospitalName;
        private String createDate;
        private String bbsName;
        /** "1".."6". */
        private String type;
        /** Counts as numeric strings (parsed with Integer.parseInt). */
        private String hits;
        /**
         * reviews and ups follow the same numeric-string rule as hits; their setters accept any
         * string, so keep what is set parseable.
         */
        private String reviews;
        private String ups;
        /**
         * Serializing a PostInfo also serializes this list, so it works only if the list object
         * held here is serializable too.
         */
        private List<String> image;
        /**
         * Primitive flags read as false when never set.
         */
        private boolean uped;
        private boolean favorited;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getBbsName() {
            return bbsName;
        }

        public String getType() {
            return type;
        }

        public String getHits() {
            return hits;
        }

        public void setHits(String hits) {
            this.hits = hits;
        }

        public String getReviews() {
            return reviews;
        }

        public void setReviews(String reviews) {
            this.reviews = reviews;
        }

        public String getUps() {
            return ups;
        }

        public void setUps(String ups) {
            this.ups = ups;
        }

        public List<String> getImage() {
            return image;
        }

        public boolean isUped() {
            return uped;
        }

        public void setUped(boolean uped) {
            this.uped = uped;
        }

        public boolean isFavorited() {
            return favorited;
        }

        public void setFavorited(boolean favorited) {
            this.favorited = favorited;
        }
    }
}
