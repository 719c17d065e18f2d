/*
 * Event carrying a single type string set at construction.
 */
package cn.melbelia.bean;

public class EventChuzhenChangeBean {
    public String type;
    public EventChuzhenChangeBean(String type) {
        this.type = type;
    }
}
