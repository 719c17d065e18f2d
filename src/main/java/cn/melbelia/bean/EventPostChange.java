/*
 * Event recording which change, UP, READ or REVIEW from the constants below, happened to a post;
 * the constructor's type argument is stored in changeType.
 */
package cn.melbelia.bean;

public class EventPostChange {

    public static final int UP = 1;
    public static final int READ = 2;
    public static final int REVIEW = 3;

    public int changeType;
    public String postId;

    public EventPostChange(int type, String postId) {
        this.changeType = type;
        this.postId = postId;
    }
}
