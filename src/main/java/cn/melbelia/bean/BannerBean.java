/*
 * Response bean whose object is a list of banners, each with an image, a url and a title, readable
 * through getters only.
 */
package cn.melbelia.bean;

import java.util.List;

public class BannerBean extends BaseBean {
    private List<Banner> object;

    public List<Banner> getObject() {
        return object;
    }

    public static class Banner {
        private String image;
        private String url;
        private String title;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
