package cn.melbelia.bean;

/**
 * A post of a list (item of PostListBean): forum news, favourites, search.
 */
public class PostBean2 {
    private String postId;
    private String title;
    private String intro;
    private String image;
    private String avatar;
    private String doctorName;
    private String doctorTitle;
    private String hospitalName;
    private String createDate;
    private String viewCount;
    /** "1".."6"; switched on, so never null in an answer. */
    private String type;
    /** "0".."4"; switched on, so never null in an answer. */
    private String status;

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

    public String getAvatar() {
        return avatar;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
