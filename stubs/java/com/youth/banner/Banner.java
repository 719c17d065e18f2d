/*
 * Stand-in for the youth Banner library's Banner: an image carousel on a ViewPager. start() builds
 * one ImageView per item of setImages through the ImageLoader, shows dot indicators (style 0 hides
 * them), turns the pages every setDelayTime ms when auto play is on (wrapping to the first), and
 * calls the OnBannerListener with the page index on a tap. Indicator gravity: 5 left, 6 centre,
 * 7 right.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings are only stored by the setters and take effect in start(), which rebuilds mPages and
 * mDots and sets mStarted. The mTurn runnable reposts itself while auto play is on and there is
 * more than one page, and scheduleTurn, touches and window attach or detach cancel or repost it.
 */
public class Banner extends FrameLayout {

    private static final int NOT_INDICATOR = 0;
    private static final int INDICATOR_LEFT = 5;
    private static final int INDICATOR_RIGHT = 7;

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private final List<ImageView> mPages = new ArrayList<>();
    private final List<View> mDots = new ArrayList<>();
    private List<?> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mStyle = 1;
    private int mIndicatorGravity = Gravity.CENTER;
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private boolean mStarted;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            int count = mPages.size();
            if (count > 1 && mAutoPlay) {
                // From the last page it jumps to page 0 without scrolling, unlike the library,
                // which loops through extra edge pages so the turn keeps scrolling forward.
                int next = (mPager.getCurrentItem() + 1) % count;
                mPager.setCurrentItem(next, next != 0);
                postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        // XML attributes go only to FrameLayout, unlike the library, which reads its own
        // attributes such as delay time and auto play; this stub ignores them.
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dip(8);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    private int dip(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public Banner setBannerStyle(int style) {
        mStyle = style;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images == null ? new ArrayList<>() : images;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            // The library logs an error and keeps the default transition here; this stub throws
            // instead.
            throw new IllegalArgumentException("cannot create " + transformer, e);
        }
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        int horizontal = gravity == INDICATOR_LEFT ? Gravity.LEFT
                : gravity == INDICATOR_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        mIndicator.requestLayout();
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Builds the pages from the current settings and starts turning them. */
    public Banner start() {
        removeCallbacks(mTurn);
        mPages.clear();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView page = mImageLoader != null
                    ? mImageLoader.createImageView(getContext()) : new ImageView(getContext());
            if (page == null) {
                page = new ImageView(getContext());
            }
            final int index = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(index);
                    }
                }
            });
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImages.get(i), page);
            }
            mPages.add(page);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mPages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        buildDots();
        mStarted = true;
        scheduleTurn();
        return this;
    }

    private void buildDots() {
        mIndicator.removeAllViews();
        mDots.clear();
        // Every style but 0 draws the same dots; the library's number and title styles are not
        // drawn here.
        mIndicator.setVisibility(mStyle == NOT_INDICATOR || mPages.size() < 2 ? GONE : VISIBLE);
        int size = dip(6);
        for (int i = 0; i < mPages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = dip(3);
            mIndicator.addView(dot, lp);
            mDots.add(dot);
        }
        updateDots(mPager.getCurrentItem());
    }

    private void updateDots(int selected) {
        for (int i = 0; i < mDots.size(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == selected ? 0xFFFFFFFF : 0x88FFFFFF);
            mDots.get(i).setBackground(circle);
        }
    }

    private void scheduleTurn() {
        removeCallbacks(mTurn);
        if (mStarted && mAutoPlay && mPages.size() > 1) {
            postDelayed(mTurn, mDelayTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mTurn);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleTurn();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
