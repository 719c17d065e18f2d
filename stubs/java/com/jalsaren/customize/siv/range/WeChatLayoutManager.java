/*
 * Stand-in for the SImageView library's WeChatLayoutManager: WeChat group-avatar style. Up to 9
 * pictures as squares in one centred square: 1 fills it, 2 to 4 go in a 2-column grid, 5 to 9 in a
 * 3-column grid; the top row takes the remainder and is centred; 2dp gaps.
 */
package com.jalsaren.customize.siv.range;

import android.content.Context;
import android.graphics.RectF;
import android.util.TypedValue;

import com.jalsaren.customize.siv.ILayoutManager;

public class WeChatLayoutManager implements ILayoutManager {

    private static final int MAX_COUNT = 9;

    private final float mGap;

    public WeChatLayoutManager(Context context) {
        mGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public RectF[] layout(int width, int height, int count) {
        count = Math.max(0, Math.min(MAX_COUNT, count));
        RectF[] rects = new RectF[count];
        if (count == 0) {
            return rects;
        }
        float size = Math.min(width, height);
        float left0 = (width - size) / 2f;
        float top0 = (height - size) / 2f;
        if (count == 1) {
            rects[0] = new RectF(left0, top0, left0 + size, top0 + size);
            return rects;
        }
        int columns = count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        float cell = (size - (columns + 1) * mGap) / columns;
        float gridHeight = rows * cell + (rows - 1) * mGap;
        float top = top0 + (size - gridHeight) / 2f;
        int firstRow = count - (rows - 1) * columns;
        int index = 0;
        for (int r = 0; r < rows; r++) {
            int inRow = r == 0 ? firstRow : columns;
            float rowWidth = inRow * cell + (inRow - 1) * mGap;
            float left = left0 + (size - rowWidth) / 2f;
            float y = top + r * (cell + mGap);
            for (int c = 0; c < inRow; c++) {
                float x = left + c * (cell + mGap);
                rects[index++] = new RectF(x, y, x + cell, y + cell);
            }
        }
        return rects;
    }
}
