/*
 * Event holding a key and an optional message; the one-argument constructor leaves msg null.
 */
package cn.melbelia.bean;

import java.io.Serializable;

public class EventMsg implements Serializable {
    public String key;
    public  String msg;

    public EventMsg(String key) {
        this.key = key;
    }

    public EventMsg(String key, String msg) {
        this.key = key;
        this.msg = msg;
    }
}
