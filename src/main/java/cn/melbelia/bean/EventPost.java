/*
 * Event with a type; the constructor does not set postId, so callers assign it afterwards if
 * needed.
 */
package cn.melbelia.bean;

public class EventPost {
    public Type type;
    public String postId;

    public EventPost(Type type) {
        this.type = type;
    }
    public enum Type {
        NEW_POST,//新文章
        DELETE_NOTICE,
    }
}
