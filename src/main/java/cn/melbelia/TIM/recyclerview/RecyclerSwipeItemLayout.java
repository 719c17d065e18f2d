/*
 * A RecyclerView row that slides sideways to show a menu. The layout measures its first child at
 * full width and puts the other visible children in a strip past its right edge. It reveals that
 * strip by scrolling its own content, and a Scroller animates the scroll through computeScroll.
 * The nested listener sits on the RecyclerView and decides for each gesture whether to take a
 * horizontal drag. While dragging it feeds finger movement into setOffset, and on release it calls
 * open or close based on fling speed or how far the row has slid. It keeps the row it last opened
 * so that a later touch elsewhere closes that row first.
 */
package cn.melbelia.TIM.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Row layout that slides left to reveal a menu. The first child is the row itself and takes the
 * full width; every further child (wrap_content or a fixed width) is a menu button placed to the
 * right of it, as tall as the first child. The swiping is done by OnSwipeItemTouchListener,
 * added to the RecyclerView that holds the rows.
 */
public class RecyclerSwipeItemLayout extends ViewGroup {

    /**
     * Length in milliseconds of the open and close animation passed to Scroller.startScroll.
     */
    private static final int SETTLE_DURATION = 200;

    /**
     * Each computeScroll copies its current x into scrollX, so direct scrolls (setOffset,
     * closeNow) abort it first to keep the two from fighting.
     */
    private final Scroller scroller;
    /**
     * Sum of the visible menu children's widths and horizontal margins, recomputed on each measure
     * and used as the upper limit for scrollX. It is 0 when no menu child is visible, and the
     * listener then ignores drags on the row.
     */
    private int menuWidth;

    public RecyclerSwipeItemLayout(Context context) {
        this(context, null);
    }

    public RecyclerSwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerSwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children there is nothing to size from, so the default size for the specs is
        // used.
        if (getChildCount() == 0) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            return;
        }
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();

        View main = getChildAt(0);
        MarginLayoutParams mlp = (MarginLayoutParams) main.getLayoutParams();
        // The row child is measured against this layout's own specs, and its size alone sets this
        // layout's size; menu children add nothing because they sit outside the visible bounds
        // until scrolled in.
        measureChildWithMargins(main, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int mainHeight = main.getMeasuredHeight();
        int width = resolveSize(main.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin + padH, widthMeasureSpec);
        int height = resolveSize(mainHeight + mlp.topMargin + mlp.bottomMargin + padV, heightMeasureSpec);

        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // An UNSPECIFIED width lets wrap_content buttons take their natural width instead of
            // being squeezed into the row's width; a fixed lp.width is used as given.
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.leftMargin + lp.rightMargin, lp.width);
            // Each button is exactly as tall as the row child minus its own vertical margins,
            // clamped at 0 so that large margins cannot produce a negative size.
            int childHeight = Math.max(0, mainHeight - lp.topMargin - lp.bottomMargin);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            menuWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        setMeasuredDimension(width, height);
        // If the menu shrank while the row was open, scrollX is pulled back within the new limit;
        // for example scrollX 300 with a new menuWidth of 200 becomes 200.
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View main = getChildAt(0);
        MarginLayoutParams mlp = (MarginLayoutParams) main.getLayoutParams();
        int left = getPaddingLeft() + mlp.leftMargin;
        int top = getPaddingTop() + mlp.topMargin;
        main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());

        // Buttons start just past the row child's right margin, so at scrollX 0 they lie beyond
        // the content area. Example: a 1080 wide row with no padding or margins puts buttons 200
        // and 150 wide at 1080..1280 and 1280..1430, giving menuWidth 350.
        int x = left + main.getMeasuredWidth() + mlp.rightMargin;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            x += lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // onMeasure and onLayout cast every child's params to MarginLayoutParams; together with
        // checkLayoutParams, this makes any other kind get converted on addView.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Margins are copied when present; otherwise only width and height carry over and the
        // margins are zero.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Total width of the menu buttons. */
    public int getMenuWidth() {
        return menuWidth;
    }

    /** How far the row is slid left, from 0 (closed) to getMenuWidth() (open). */
    public int getOffset() {
        return getScrollX();
    }

    /**
     * The listener calls this while dragging. It clamps to 0..menuWidth, so -40 gives 0 and 500
     * with menuWidth 350 gives 350. Aborting a running animation keeps computeScroll from
     * overwriting the finger position.
     */
    void setOffset(int offset) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scrollTo(Math.max(0, Math.min(menuWidth, offset)), 0);
    }

    public boolean isOpen() {
        // A row mid-way through opening already counts as open, while a closing row counts as open
        // only until scrollX reaches 0.
        return getScrollX() != 0 || (!scroller.isFinished() && scroller.getFinalX() != 0);
    }

    /** True if x (in this row's coordinates) falls on the part of the menu now showing. */
    boolean isOnMenu(float x) {
        // The visible part of the menu covers the rightmost scrollX pixels; with width 1080 and
        // scrollX 350, any x from 730 on is on the menu.
        return getScrollX() > 0 && x >= getWidth() - getScrollX();
    }

    public void open() {
        smoothTo(menuWidth);
    }

    public void close() {
        smoothTo(0);
    }

    /** Closes without animation. */
    public void closeNow() {
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    private void smoothTo(int x) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int from = getScrollX();
        // Returning early leaves the scroller finished, so isOpen then depends on scrollX alone.
        if (from == x) {
            return;
        }
        scroller.startScroll(from, 0, x - from, 0, SETTLE_DURATION);
        // Requests a frame so that computeScroll starts applying the animation.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // This is true while the animation runs. Each frame applies the current x and asks for
        // another, and the loop stops once the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A row leaving the list (to be recycled for another item) comes back closed.
        closeNow();
        super.onDetachedFromWindow();
    }

    /**
     * Slides RecyclerSwipeItemLayout rows of a RecyclerView: a horizontal drag moves the row
     * under the finger, and on release it settles open or closed. Only one row stays open; a
     * touch anywhere but on its menu closes it and does nothing else.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * How far, in device pixels, a finger must move sideways before a drag is claimed.
         */
        private final int touchSlop;
        /**
         * Release speed in pixels per second above which the fling direction, not the row's
         * position, decides open or closed.
         */
        private final int minFlingVelocity;
        /**
         * The swipe row under the finger at ACTION_DOWN. It is null when another kind of child or
         * no child was hit, and reset clears it at gesture end.
         */
        private RecyclerSwipeItemLayout captured;
        /**
         * This outlives single gestures, so the next down can close the open row.
         */
        private RecyclerSwipeItemLayout opened;
        private float downX;
        private float downY;
        private float lastX;
        /**
         * Once set, onInterceptTouchEvent keeps returning true, so the RecyclerView sends the rest
         * of the gesture to onTouchEvent.
         */
        private boolean dragging;
        /**
         * Set when the down only closed an open row; the rest of that gesture is swallowed, so it
         * neither scrolls the list nor clicks an item.
         */
        private boolean blocking;
        private VelocityTracker velocityTracker;

        public OnSwipeItemTouchListener(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is tracked, including those routed to onTouchEvent after interception,
            // so the release velocity covers the whole gesture.
            track(e);
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = lastX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    blocking = false;
                    // findChildViewUnder returns the direct child, so the swipe layout must be the
                    // item's root view to be captured.
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    captured = child instanceof RecyclerSwipeItemLayout ? (RecyclerSwipeItemLayout) child : null;
                    if (opened != null && opened.isOpen()) {
                        // Subtracting getLeft converts from RecyclerView coordinates into the
                        // row's own coordinates.
                        boolean onOpenMenu = opened == captured && opened.isOnMenu(e.getX() - opened.getLeft());
                        if (!onOpenMenu) {
                            opened.close();
                            opened = null;
                            // Intercepting here sends later events to onTouchEvent, which under
                            // blocking only resets on up or cancel.
                            blocking = true;
                            return true;
                        }
                    }
                    // A down on the open row's menu is not intercepted, so the button gets its
                    // click and opened stays set.
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Without a captured row that has a menu there is nothing to drag; once
                    // dragging, interception continues.
                    if (captured == null || captured.getMenuWidth() == 0 || dragging) {
                        return dragging;
                    }
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // Only a mostly horizontal move beyond the slop starts a drag. With slop 16,
                    // dx 30 and dy 10 starts one, while dx 30 and dy 40 is left for list
                    // scrolling.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        // Deltas count from the point where the drag was claimed, so the slop
                        // distance does not make the row jump.
                        lastX = e.getX();
                        if (rv.getParent() != null) {
                            // Keeps ancestors from taking over the horizontal gesture.
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }
                    return false;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A gesture that was never intercepted is cleaned up here, because
                    // onTouchEvent never sees its end.
                    reset();
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            track(e);
            int action = e.getActionMasked();
            if (blocking || !dragging || captured == null) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    reset();
                }
                return;
            }
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Moving left makes lastX - x positive, which raises the offset and opens the
                    // row; the int cast drops fractions of a pixel on each event.
                    captured.setOffset(captured.getOffset() + (int) (lastX - e.getX()));
                    lastX = e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    boolean open;
                    float vx = 0;
                    // Velocity is read only on UP, so a cancel settles by position alone.
                    if (velocityTracker != null && action == MotionEvent.ACTION_UP) {
                        velocityTracker.computeCurrentVelocity(1000);
                        vx = velocityTracker.getXVelocity();
                    }
                    if (Math.abs(vx) > minFlingVelocity) {
                        // A leftward fling (negative x velocity) opens the row.
                        open = vx < 0;
                    } else {
                        // The row opens only when strictly past halfway: with menuWidth 350,
                        // offset 180 opens and offset 175 closes.
                        open = captured.getOffset() > captured.getMenuWidth() / 2;
                    }
                    if (open) {
                        // Closes a different previously opened row so that at most one stays open.
                        if (opened != null && opened != captured) {
                            opened.close();
                        }
                        captured.open();
                        opened = captured;
                    } else {
                        captured.close();
                        if (opened == captured) {
                            opened = null;
                        }
                    }
                    reset();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        private void track(MotionEvent e) {
            // A new gesture discards movements left over from a tracker that was not recycled.
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN && velocityTracker != null) {
                velocityTracker.clear();
            }
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(e);
        }

        private void reset() {
            dragging = false;
            blocking = false;
            captured = null;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                // Dropping the reference makes track obtain a fresh tracker for the next gesture.
                velocityTracker = null;
            }
        }
    }
}
