/*
 * Event for image picking, keyed by a string; the one-argument constructor leaves imageSize and
 * maxSize at 0 and paths null.
 */
package cn.melbelia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EventImageChoose implements Serializable {
    public  int imageSize;
    public  int maxSize;
    public String key;
    public ArrayList<String> paths;

    public EventImageChoose(String key) {
        this.key = key;
    }

    public EventImageChoose(String key, int imageSize, int maxSize, ArrayList<String> paths) {
        this.key = key;
        this.imageSize = imageSize;
        this.maxSize = maxSize;
        // Stores the caller's list itself, so later edits to it are visible here.
        this.paths = paths;
    }
}
