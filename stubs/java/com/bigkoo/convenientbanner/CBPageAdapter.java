/*
 * Stand-in for the ConvenientBanner library's page adapter, in the form this project's fork
 * has: built from the items and one page layout, each page is inflated through the project's
 * ViewHolder and filled by setItemView. When the banner loops, the pages repeat many times over
 * so that swiping and turning go round.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CBPageAdapter<T> extends PagerAdapter {

    private static final int LOOP_REPEAT = 300;

    protected List<T> mDatas;
    private final int mLayoutId;
    private boolean mCanLoop;

    public CBPageAdapter(List<T> datas, int layoutId) {
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void setItemView(Context context, ViewHolder holder, T item);

    void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
    }

    boolean isLooping() {
        return mCanLoop && getRealCount() > 1;
    }

    public int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** The item index shown at a pager position. */
    public int toRealPosition(int position) {
        int real = getRealCount();
        return real == 0 ? 0 : position % real;
    }

    @Override
    public int getCount() {
        return isLooping() ? getRealCount() * LOOP_REPEAT : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int real = toRealPosition(position);
        Context context = container.getContext();
        ViewHolder holder = ViewHolder.get(context, null, container, mLayoutId, real);
        setItemView(context, holder, mDatas.get(real));
        View page = holder.getConvertView();
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
