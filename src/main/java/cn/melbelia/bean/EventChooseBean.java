/*
 * Event pairing a key with an untyped payload that receivers must cast.
 */
package cn.melbelia.bean;

public class EventChooseBean {
    public String eventKey;
    public Object data;

    public EventChooseBean(String eventKey, Object data) {
        this.eventKey = eventKey;
        this.data = data;
    }
}
