/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import java.io.File;

/**
 * One size of a sent image. There is no upload here: every size points at the file the sender
 * gave (TIMImageElem.setPath), served as a file:// URL.
 */
public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final String path;
    private final long width;
    private final long height;

    TIMImage(TIMImageType type, String uuid, String path, long width, long height) {
        this.type = type;
        this.uuid = uuid;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return "file://" + new File(path).getAbsolutePath();
    }

    public long getSize() {
        return new File(path).length();
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    /** "Downloads" the image: copies it to path, then calls back on the main thread. */
    public void getImage(String path, TIMCallBack cb) {
        TIMStandIn.copyThenCall(this.path, path, cb);
    }
}
