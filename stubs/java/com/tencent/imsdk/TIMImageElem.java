/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.UUID;

/** An image; setPath makes its image list (original, large, thumb), all the same file. */
public class TIMImageElem extends TIMElem {
    private String path;
    private int level = 1;
    private final ArrayList<TIMImage> imageList = new ArrayList<>();

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path;
        imageList.clear();
        if (path == null) {
            return;
        }
        long w = 0;
        long h = 0;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            w = Math.max(o.outWidth, 0);
            h = Math.max(o.outHeight, 0);
        } catch (Throwable ignored) {
            // size stays unknown
        }
        String uuid = UUID.randomUUID().toString().replace("-", "");
        imageList.add(new TIMImage(TIMImageType.Original, uuid, path, w, h));
        imageList.add(new TIMImage(TIMImageType.Large, uuid + "_large", path, w, h));
        imageList.add(new TIMImage(TIMImageType.Thumb, uuid + "_thumb", path, w, h));
    }

    public String getPath() {
        return path;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<TIMImage> getImageList() {
        return imageList;
    }
}
