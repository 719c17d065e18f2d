/*
 * Stand-in for the baoyz SwipeMenuListView library's SwipeMenuItem: one button of a swipe menu
 * (background resource, icon resource, width in pixels).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    private final Context mContext;
    private int mBackgroundRes;
    private int mIconRes;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** A drawable or colour resource. */
    public void setBackground(int resId) {
        mBackgroundRes = resId;
    }

    public int getBackgroundRes() {
        return mBackgroundRes;
    }

    public void setIcon(int resId) {
        mIconRes = resId;
    }

    public int getIconRes() {
        return mIconRes;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }
}
