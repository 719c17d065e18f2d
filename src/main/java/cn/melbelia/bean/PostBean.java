package cn.melbelia.bean;

/**
 * A post of the current doctor (item of DoctorPostBean).
 */
public class PostBean {
    private String postId;
    private String title;
    private String intro;
    private String image;
    /** "1".."6"; switched on, so never null in an answer. */
    private String postType;
    private String hits;
    private String bbsName;

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getImage() {
        return image;
    }

    public String getPostType() {
        return postType;
    }

    public String getHits() {
        return hits;
    }

    public String getBbsName() {
        return bbsName;
    }
}
