package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout. It keeps the list it is given by reference, so a caller that
 * changes that list and calls notifyDataSetChanged sees the change. The list may be null (no
 * rows), and layoutId may be 0 when a subclass builds its rows in its own getView.
 */
public abstract class CommontAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> beans;
    protected int mLayoutId;

    public CommontAdapter(Context context, List<T> beans, int layoutId) {
        this.mContext = context;
        this.beans = beans;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public T getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        setConvertView(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void setConvertView(ViewHolder holder, T item);

    /**
     * Shows that list instead (kept by reference); null empties the list.
     */
    public void resetNotify(List<T> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    /**
     * Appends the items to the current list (started if there is none); null adds nothing.
     */
    public void addNotify(List<T> beans) {
        if (beans != null) {
            if (this.beans == null) {
                this.beans = new ArrayList<>();
            }
            this.beans.addAll(beans);
        }
        notifyDataSetChanged();
    }
}
