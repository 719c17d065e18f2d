package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The app's list row holder (used by CommontAdapter and the adapters' own getView). It is kept as
 * the row view's tag and caches child views by id, so findViewById runs once per id.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final int mLayoutId;
    private int mPosition;

    /**
     * Wraps an existing view (for example a list header) and keeps itself as its tag; a null view
     * is replaced by a newly inflated layoutId.
     */
    public ViewHolder(Context context, View convertView, int layoutId, int position) {
        mConvertView = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, null, false);
        mLayoutId = layoutId;
        mPosition = position;
        mConvertView.setTag(this);
    }

    /**
     * Reuses convertView's holder when it was made for the same layout, with its position set to
     * position. A view without a holder (such as an inflated header) is wrapped, and a null view or
     * one made from another layout is replaced by a newly inflated layoutId.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                if (holder.mLayoutId == layoutId) {
                    holder.mPosition = position;
                    return holder;
                }
            } else {
                return new ViewHolder(context, convertView, layoutId, position);
            }
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, view, layoutId, position);
    }

    /**
     * The caller chooses T. A view of a different type fails with ClassCastException where the
     * result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Null text is shown as an empty string.
     */
    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text == null ? "" : text);
        return this;
    }

    public ViewHolder setImageRes(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public ViewHolder setCheck(int viewId, boolean checked) {
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    /**
     * A count badge: hidden for 0 or less, "99+" above 99.
     */
    public ViewHolder setTvCount(int viewId, int count) {
        TextView tv = getView(viewId);
        if (count <= 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(count > 99 ? "99+" : String.valueOf(count));
        }
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = getView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }
}
