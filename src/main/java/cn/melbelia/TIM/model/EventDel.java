/*
 * Holds one id string, read and written through plain accessors.
 */
package cn.melbelia.TIM.model;

public class EventDel {
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
