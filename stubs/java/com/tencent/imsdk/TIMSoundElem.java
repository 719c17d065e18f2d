/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import java.io.File;
import java.util.UUID;

/** A voice clip kept as the sender's file; the receiver copies it out with getSoundToFile. */
public class TIMSoundElem extends TIMElem {
    private String path;
    private long duration;
    private final String uuid = UUID.randomUUID().toString().replace("-", "");

    public TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Seconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDataSize() {
        return path == null ? 0 : new File(path).length();
    }

    public void getSoundToFile(String path, TIMCallBack cb) {
        TIMStandIn.copyThenCall(this.path, path, cb);
    }

    public void getSound(TIMValueCallBack<byte[]> cb) {
        TIMStandIn.readThenCall(path, cb);
    }
}
