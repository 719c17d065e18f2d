/*
 * Generic RecyclerView adapter base that holds a list of items and binds each one by handing the
 * item, its position and the shared click listener to a BaseViewHolder, while subclasses supply
 * the view holders.
 */
package cn.melbelia.TIM.recyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class MutiRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected List<T> mData;
    protected OnItemListener itemListener;

    /**
     * Keeps the given list reference; the no-argument constructor leaves mData null, which
     * getItemCount counts as zero items.
     */
    public MutiRecyclerAdapter(List<T> data) {
        this.mData = data;
    }

    public MutiRecyclerAdapter() {

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Set on every bind, so a listener assigned after rows were shown reaches them on their
        // next bind.
        holder.setOnItemClickListener(itemListener);
        holder.build(mData.get(position), position);
    }

    public void setOnItemClickListener(OnItemListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return mData != null && !mData.isEmpty() ? mData.size() : 0;
    }
}
