/*
 * Wraps one RecyclerView item view and caches its child views by id, so repeated binds avoid
 * searching the view tree. Each setter returns the holder, so calls can be chained.
 */
package cn.melbelia.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerHolder extends RecyclerView.ViewHolder {

    /**
     * Maps view ids to views and is filled lazily by getView.
     */
    private SparseArray<View> mViews = new SparseArray<>();
    private View mConertView;

    public RecyclerHolder(View itemView) {
        super(itemView);
        mConertView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {

        View view = mViews.get(viewId);

        if (view == null) {
            view = mConertView.findViewById(viewId);
            mViews.put(viewId, view);
        }

        return (T) view;
    }

    public View getConvertView() {
        return mConertView;
    }

    public RecyclerHolder setText(int viewId, CharSequence text) {

        TextView tv = getView(viewId);
        // A null text is shown as an empty string instead of being passed to the TextView.
        tv.setText(text == null ? "" : text);
        return this;
    }

    public RecyclerHolder setImageRes(int viewId, int resId) {

        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public RecyclerHolder setCheck(int viewId, boolean checked) {

        Checkable iv = getView(viewId);
        iv.setChecked(checked);
        return this;
    }

    public RecyclerHolder setVisibility(int viewId, int visibility) {

        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public RecyclerHolder setOnClickListener(int viewId, View.OnClickListener clickListener) {

        View view = getView(viewId);
        view.setOnClickListener(clickListener);
        return this;
    }
}
