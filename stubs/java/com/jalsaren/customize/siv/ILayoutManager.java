/*
 * Stand-in for the SImageView library's layout manager contract (com.jalsaren.customize.siv):
 * places the pictures of one SImageView, returning one rectangle per picture inside a view of
 * the given content size.
 */
package com.jalsaren.customize.siv;

import android.graphics.RectF;

public interface ILayoutManager {
    RectF[] layout(int width, int height, int count);
}
