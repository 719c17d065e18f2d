/*
 * Flat holder for one post in HomeDataBean's post list, filled from JSON. Counts such as reviews,
 * hits, ups and viewCount arrive as strings, while fees is a double alongside the free and
 * purchased flags.
 */
package cn.melbelia.bean;

public class HomePostBean {
    public String articleCategory;
    public boolean admin;
    public String avatar;
    public String createDate;
    public String doctorId;
    public String doctorName;
    public String doctorTitle;
    public String id;
    public String image;
    public String intro;
    public String reviews;
    public String status;
    public String hits;
    public String title;
    public String ups;
    public String viewCount;
    public String hospitalName;
    public String type;
    public boolean purchased;
    public boolean free;
    public double fees;
}
