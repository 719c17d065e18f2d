/*
 * Stand-in for the handmark pull-to-refresh library (the project's fork, which adds
 * onRefreshComplete(boolean) and onRefreshComplete(boolean, boolean)); no registry serves it.
 * A vertical LinearLayout: a header label, the refreshable view, a footer label. Dragging down
 * while the view is at its top (or up while it is at its end) past the label's height starts a
 * refresh for the allowed Mode and calls the listener; onRefreshComplete ends it.
 * Subclasses supply the inner view through createRefreshableView(Context, AttributeSet).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0;
    private static final int HEADER = 1;
    private static final int FOOTER = 2;
    private static final float FRICTION = 0.5f;

    private T mRefreshableView;
    private TextView mHeader;
    private TextView mFooter;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private int mRefreshing = NONE;
    private int mPulling = NONE;
    private float mDownX;
    private float mDownY;
    private float mPullStartY;
    private int mTouchSlop;
    private int mLabelHeight;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLabelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());

        mHeader = createLabel(context);
        mFooter = createLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // The inner view is built from this tag's attributes; the id, padding and background
        // belong to this wrapper only.
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setPadding(0, 0, 0, 0);
        mRefreshableView.setBackground(null);
        mRefreshableView.setVisibility(VISIBLE);

        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLabelHeight));
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLabelHeight));
    }

    /**
     * Builds the view that is refreshed. Called once from the constructor, before the subclass's
     * own fields are set.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(0xFF888888);
        label.setVisibility(GONE);
        return label;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing != NONE;
    }

    /** Starts a pull-down refresh, showing the header and calling the listener. */
    public void setRefreshing() {
        setRefreshing(true);
    }

    /** Starts a pull-down refresh whatever the mode; does nothing while a refresh runs. */
    public void setRefreshing(boolean doScroll) {
        if (mRefreshing == NONE) {
            startRefresh(HEADER);
        }
    }

    /** Ends the running refresh; does nothing when none runs. */
    public void onRefreshComplete() {
        if (mRefreshing == NONE) {
            return;
        }
        mRefreshing = NONE;
        hideLabels();
    }

    /** Ends the running refresh, reporting whether it succeeded; does nothing when none runs. */
    public void onRefreshComplete(boolean success) {
        onRefreshComplete();
    }

    /**
     * Ends the running refresh (header for a pull-down, footer for a pull-up), reporting whether it
     * succeeded; does nothing when none runs.
     */
    public void onRefreshComplete(boolean isHeader, boolean success) {
        onRefreshComplete();
    }

    /** Over-scroll is not drawn by this stand-in. */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    // ---- AbsListView delegates (the refreshable view must be an AbsListView for these) ----

    public void setAdapter(ListAdapter adapter) {
        ((AbsListView) mRefreshableView).setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        ((AbsListView) mRefreshableView).setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        ((AbsListView) mRefreshableView).setOnScrollListener(listener);
    }

    public void setEmptyView(View emptyView) {
        ((AbsListView) mRefreshableView).setEmptyView(emptyView);
    }

    // ---- readiness ----

    /** True when the refreshable view shows its first row (or anything) at its very top. */
    protected boolean isReadyForPullStart() {
        if (mRefreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) mRefreshableView;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return !mRefreshableView.canScrollVertically(-1);
    }

    /** True when the refreshable view shows its last row fully at its bottom. */
    protected boolean isReadyForPullEnd() {
        if (mRefreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) mRefreshableView;
            int children = list.getChildCount();
            if (children == 0) {
                return true;
            }
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(children - 1).getBottom()
                    <= list.getHeight() - list.getPaddingBottom();
        }
        return !mRefreshableView.canScrollVertically(1);
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing != NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                return tryStartPull(ev);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing != NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == NONE && !tryStartPull(ev)) {
                    return true;
                }
                updatePull(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (mPulling != NONE) {
                    int kind = mPulling;
                    mPulling = NONE;
                    if (pullDistance(ev.getY(), kind) >= mLabelHeight) {
                        startRefresh(kind);
                    } else {
                        hideLabels();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != NONE) {
                    mPulling = NONE;
                    hideLabels();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean tryStartPull(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPulling = HEADER;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPulling = FOOTER;
        } else {
            return false;
        }
        mPullStartY = ev.getY();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private float pullDistance(float y, int kind) {
        float d = (kind == HEADER ? y - mPullStartY : mPullStartY - y) * FRICTION;
        return Math.max(0, d);
    }

    private void updatePull(float y) {
        int height = (int) Math.min(pullDistance(y, mPulling), mLabelHeight * 3);
        boolean armed = height >= mLabelHeight;
        TextView label = mPulling == HEADER ? mHeader : mFooter;
        label.setText(mPulling == HEADER ? (armed ? "松开刷新" : "下拉刷新") : (armed ? "松开加载" : "上拉加载"));
        label.getLayoutParams().height = height;
        label.setVisibility(height > 0 ? VISIBLE : GONE);
        label.requestLayout();
    }

    private void startRefresh(int kind) {
        mRefreshing = kind;
        TextView label = kind == HEADER ? mHeader : mFooter;
        TextView other = kind == HEADER ? mFooter : mHeader;
        other.setVisibility(GONE);
        label.setText(kind == HEADER ? "正在刷新..." : "正在加载...");
        label.getLayoutParams().height = mLabelHeight;
        label.setVisibility(VISIBLE);
        label.requestLayout();

        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
        if (mOnRefreshListener2 != null) {
            if (kind == HEADER) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void hideLabels() {
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }
}
