package cn.melbelia.TIM.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * MutiRecyclerAdapter with one row layout: each row inflates layoutId and the subclass makes its
 * holder in holder().
 */
public abstract class RecyclerAdapter<T> extends MutiRecyclerAdapter<T> {

    private final int layoutId;

    public RecyclerAdapter(List<T> data, int layoutId) {
        super(data);
        this.layoutId = layoutId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return holder(convertView, viewType);
    }

    public abstract BaseViewHolder holder(View convertView, int viewType);
}
