/*
 * Stand-in for the ConvenientBanner library's ConvenientBanner, in the form this project's fork
 * has (setPages(CBPageAdapter, boolean canLoop)): a ViewPager showing the adapter's pages with a
 * row of indicator dots drawn from the two setPageIndicator drawables (normal, focused).
 * startTurning moves to the next page every given number of ms (going round when looping,
 * else back to the first) until stopTurning; a touch pauses it.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and dots share the adapter. setPages and setPageIndicator each rebuild the dots, so they
 * can be called in either order. A looping pager starts at the middle of its repeated range, at a
 * copy of the first item. The turn Runnable is posted only while turning is on. It is removed on
 * touch down or detach, and posted again on touch release or reattach. When it passes the last
 * position it jumps back to the start point without animation.
 */
public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private final List<ImageView> mDots = new ArrayList<>();
    private int[] mIndicatorRes;
    private CBPageAdapter<T> mAdapter;
    private long mTurningTime;
    private boolean mTurning;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (!mTurning || mAdapter == null || mAdapter.getCount() < 2) {
                return;
            }
            int next = mPager.getCurrentItem() + 1;
            if (next >= mAdapter.getCount()) {
                next = mAdapter.isLooping() ? mAdapter.getCount() / 2 : 0;
                mPager.setCurrentItem(next - next % mAdapter.getRealCount(), false);
            } else {
                mPager.setCurrentItem(next, true);
            }
            postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dip(6);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    private int dip(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Two drawable resources: the dot of other pages, then the dot of the page shown. */
    public ConvenientBanner<T> setPageIndicator(int[] pageIndicator) {
        mIndicatorRes = pageIndicator;
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setPages(CBPageAdapter<T> adapter, boolean canLoop) {
        mAdapter = adapter;
        adapter.setCanLoop(canLoop);
        mPager.setAdapter(adapter);
        if (adapter.isLooping()) {
            int middle = adapter.getCount() / 2;
            mPager.setCurrentItem(middle - middle % adapter.getRealCount(), false);
        }
        buildDots();
        return this;
    }

    public ConvenientBanner<T> startTurning(long turningTime) {
        mTurningTime = turningTime;
        mTurning = true;
        removeCallbacks(mTurn);
        postDelayed(mTurn, mTurningTime);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mTurn);
    }

    private void buildDots() {
        mIndicator.removeAllViews();
        mDots.clear();
        int count = mAdapter == null ? 0 : mAdapter.getRealCount();
        if (mIndicatorRes == null || mIndicatorRes.length < 2 || count < 2) {
            mIndicator.setVisibility(GONE);
            return;
        }
        mIndicator.setVisibility(VISIBLE);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = dip(3);
            mIndicator.addView(dot, lp);
            mDots.add(dot);
        }
        updateDots();
    }

    private void updateDots() {
        if (mAdapter == null || mDots.isEmpty()) {
            return;
        }
        int current = mAdapter.toRealPosition(mPager.getCurrentItem());
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setImageResource(i == current ? mIndicatorRes[1] : mIndicatorRes[0]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mTurn);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mTurning) {
            removeCallbacks(mTurn);
            postDelayed(mTurn, mTurningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            removeCallbacks(mTurn);
            postDelayed(mTurn, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
