/*
 * Stand-in for the aigestudio WheelPicker library's WheelPicker: a scroll wheel that shows
 * String.valueOf(item) for each item of its data, with the selected item in the middle row.
 * A vertical drag turns the wheel and it settles on the nearest item; a tap on a row selects it.
 * The listener is called when the user's gesture changes the selection. setData resets the
 * selection to the first item.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List mData = new ArrayList();
    private OnItemSelectedListener mListener;
    private int mSelected;
    /** Drag distance in pixels; positive when the wheel is pulled down. */
    private float mDragOffset;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    private int mVisibleItemCount = 7;
    private int mItemSpace;
    private int mItemTextColor = 0xFF888888;
    private int mSelectedItemTextColor = 0xFF000000;
    private boolean mCyclic;
    private boolean mCurtain;
    private int mCurtainColor = 0x22000000;
    private boolean mAtmospheric;
    private boolean mIndicator;
    private int mIndicatorColor = 0xFFCCCCCC;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        mItemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
    }

    // ---- data ----

    public void setData(List data) {
        mData = data == null ? new ArrayList() : data;
        mSelected = 0;
        mDragOffset = 0;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return mData;
    }

    public int getCurrentItemPosition() {
        return mSelected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    // ---- looks ----

    public void setVisibleItemCount(int count) {
        mVisibleItemCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
        invalidate();
    }

    /** Size in pixels. */
    public void setItemTextSize(int size) {
        mPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    /** Space between items in pixels. */
    public void setItemSpace(int space) {
        mItemSpace = space;
        requestLayout();
        invalidate();
    }

    public void setItemTextColor(int color) {
        mItemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    /** Shades the middle row. */
    public void setCurtain(boolean curtain) {
        mCurtain = curtain;
        invalidate();
    }

    /** Fades the rows away from the middle. */
    public void setAtmospheric(boolean atmospheric) {
        mAtmospheric = atmospheric;
        invalidate();
    }

    /** Draws lines above and below the middle row. */
    public void setIndicator(boolean indicator) {
        mIndicator = indicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    // ---- measure and draw ----

    private int itemHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return Math.max(1, (int) Math.ceil(fm.descent - fm.ascent) + mItemSpace);
    }

    private String textAt(int index) {
        return String.valueOf(mData.get(index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; i < mData.size(); i++) {
            textWidth = Math.max(textWidth, mPaint.measureText(textAt(i)));
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = mVisibleItemCount * itemHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /** The (fractional) item index now in the middle row. */
    private float wheelPosition() {
        return mSelected - mDragOffset / itemHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;

        if (mCurtain) {
            mPaint.setColor(mCurtainColor);
            canvas.drawRect(0, top, getWidth(), bottom, mPaint);
        }
        if (mIndicator) {
            mPaint.setColor(mIndicatorColor);
            float stroke = Math.max(1, getResources().getDisplayMetrics().density);
            canvas.drawRect(0, top - stroke / 2, getWidth(), top + stroke / 2, mPaint);
            canvas.drawRect(0, bottom - stroke / 2, getWidth(), bottom + stroke / 2, mPaint);
        }

        int count = mData.size();
        if (count == 0) {
            return;
        }
        float position = wheelPosition();
        int half = mVisibleItemCount / 2 + 1;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int k = (int) Math.floor(position) - half; k <= (int) Math.ceil(position) + half; k++) {
            int index = k;
            if (mCyclic) {
                index = ((k % count) + count) % count;
            } else if (k < 0 || k >= count) {
                continue;
            }
            float distance = k - position;
            float y = centerY + distance * itemHeight;
            boolean selected = Math.abs(distance) < 0.5f;
            mPaint.setColor(selected ? mSelectedItemTextColor : mItemTextColor);
            if (mAtmospheric) {
                float fade = 1f - Math.min(1f, Math.abs(distance) / half);
                mPaint.setAlpha((int) (Color.alpha(mPaint.getColor()) * fade));
            }
            canvas.drawText(textAt(index), centerX, y + baselineShift, mPaint);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mData.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragging = false;
                mDragOffset = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mDragOffset = clampOffset(dy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int target;
                if (mDragging) {
                    target = Math.round(wheelPosition());
                } else {
                    float centerY = getPaddingTop()
                            + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    target = mSelected + Math.round((event.getY() - centerY) / itemHeight());
                }
                // On release the wheel jumps straight to the target row, while the library's wheel
                // flings and scrolls to rest with an animation before it reports the selection.
                settle(target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mDragOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private float clampOffset(float offset) {
        if (mCyclic) {
            return offset;
        }
        int itemHeight = itemHeight();
        float max = mSelected * itemHeight;
        float min = -(mData.size() - 1 - mSelected) * itemHeight;
        return Math.max(min, Math.min(max, offset));
    }

    private void settle(int target) {
        int count = mData.size();
        if (mCyclic) {
            target = ((target % count) + count) % count;
        } else {
            target = Math.max(0, Math.min(count - 1, target));
        }
        mDragging = false;
        mDragOffset = 0;
        boolean changed = target != mSelected;
        mSelected = target;
        invalidate();
        if (changed && mListener != null) {
            mListener.onItemSelected(this, mData.get(target), target);
        }
    }
}
