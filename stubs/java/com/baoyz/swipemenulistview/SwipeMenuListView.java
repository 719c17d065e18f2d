/*
 * Stand-in for the baoyz SwipeMenuListView library's SwipeMenuListView: a ListView whose rows
 * reveal a menu of buttons when swiped sideways. The adapter is wrapped so that each row sits in
 * a frame with its menu; a tap on a menu button calls the OnMenuItemClickListener with the
 * adapter position, and the menu closes unless the listener returns true. A touch anywhere else
 * closes an open menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    /** Swipe towards the left; the menu comes in from the right edge. */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe towards the right; the menu comes in from the left edge. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mDirection = DIRECTION_LEFT;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private SwipeRow mTouchRow;
    private SwipeRow mOpenRow;
    private boolean mSwiping;
    private boolean mSwallowing;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction == DIRECTION_RIGHT ? DIRECTION_RIGHT : DIRECTION_LEFT;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        closeOpenMenu();
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void closeOpenMenu() {
        if (mOpenRow != null) {
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                mSwallowing = false;
                mDownX = x;
                mDownY = y;
                mTouchRow = rowAt(x, y);
                if (mOpenRow != null) {
                    boolean onOpenMenu = mTouchRow == mOpenRow
                            && mOpenRow.isOverMenu(x - mOpenRow.getLeft());
                    if (!onOpenMenu) {
                        closeOpenMenu();
                        mSwallowing = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallowing) {
                    return true;
                }
                float dx = x - mDownX;
                if (!mSwiping && mOpenRow == null && mTouchRow != null && mTouchRow.hasMenu()
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(y - mDownY)
                        && Math.signum(dx) == -mDirection) {
                    mSwiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mSwiping) {
                    mTouchRow.setOffset(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallowing) {
                    mSwallowing = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    // The row snaps fully open or shut at once, while the library's menu slides
                    // open and closed with an animation.
                    if (mTouchRow.isMostlyOpen()) {
                        mTouchRow.open();
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.setOffset(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onMenuButtonClick(SwipeRow row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen && mOpenRow == row) {
            closeOpenMenu();
        }
    }

    /** Wraps each row of the caller's adapter in a SwipeRow carrying the menu for its type. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null) {
                row = new SwipeRow(getContext());
            }
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            row.bind(position, content);
            int type = mAdapter.getItemViewType(position);
            if (row.mMenu == null || row.mMenu.getViewType() != type || row.mCreator != mMenuCreator) {
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(type);
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row.setMenu(menu, mMenuCreator);
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /** A row: the caller's view on top, the menu buttons sliding in beside it. */
    private class SwipeRow extends FrameLayout {
        View mContent;
        SwipeMenu mMenu;
        SwipeMenuCreator mCreator;
        int mPosition;
        private final LinearLayout mMenuView;
        private int mMenuWidth;
        private float mOffset;

        SwipeRow(Context context) {
            super(context);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position, View content) {
            mPosition = position;
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                mContent = content;
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                addView(content, 0, lp == null
                        ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                        : new LayoutParams(lp.width, lp.height));
            }
            setOffset(0);
        }

        void setMenu(SwipeMenu menu, SwipeMenuCreator creator) {
            mMenu = menu;
            mCreator = creator;
            mMenuView.removeAllViews();
            mMenuWidth = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                if (item.getBackgroundRes() != 0) {
                    button.setBackgroundResource(item.getBackgroundRes());
                }
                if (item.getIconRes() != 0) {
                    button.setImageResource(item.getIconRes());
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClick(SwipeRow.this, index);
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            ((LayoutParams) mMenuView.getLayoutParams()).gravity =
                    mDirection == DIRECTION_LEFT ? Gravity.END : Gravity.START;
            mMenuView.requestLayout();
            setOffset(0);
        }

        boolean hasMenu() {
            return mMenuWidth > 0;
        }

        /** offset is the content's shift: negative for a left swipe, positive for a right one. */
        void setOffset(float offset) {
            if (mDirection == DIRECTION_LEFT) {
                offset = Math.max(-mMenuWidth, Math.min(0, offset));
                mMenuView.setTranslationX(mMenuWidth + offset);
            } else {
                offset = Math.min(mMenuWidth, Math.max(0, offset));
                mMenuView.setTranslationX(offset - mMenuWidth);
            }
            mOffset = offset;
            if (mContent != null) {
                mContent.setTranslationX(offset);
            }
            mMenuView.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }

        void open() {
            setOffset(mDirection == DIRECTION_LEFT ? -mMenuWidth : mMenuWidth);
        }

        boolean isMostlyOpen() {
            return mMenuWidth > 0 && Math.abs(mOffset) >= mMenuWidth / 2f;
        }

        boolean isOverMenu(float x) {
            if (mOffset == 0) {
                return false;
            }
            return mDirection == DIRECTION_LEFT ? x >= getWidth() - mMenuWidth : x <= mMenuWidth;
        }
    }
}
