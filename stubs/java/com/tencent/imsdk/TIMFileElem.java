/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import java.io.File;
import java.util.UUID;

/** A file kept as the sender's file; the receiver copies it out with getToFile. */
public class TIMFileElem extends TIMElem {
    private String path;
    private String fileName;
    private final String uuid = UUID.randomUUID().toString().replace("-", "");

    public TIMFileElem() {
        type = TIMElemType.File;
    }

    public void setPath(String path) {
        this.path = path;
        if (fileName == null && path != null) {
            fileName = new File(path).getName();
        }
    }

    public String getPath() {
        return path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUuid() {
        return uuid;
    }

    public long getFileSize() {
        return path == null ? 0 : new File(path).length();
    }

    public void getToFile(String path, TIMCallBack cb) {
        TIMStandIn.copyThenCall(this.path, path, cb);
    }

    public void getFile(TIMValueCallBack<byte[]> cb) {
        TIMStandIn.readThenCall(path, cb);
    }
}
