package cn.melbelia.TIM.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of MutiRecyclerAdapter: build shows one item, and a click on the row goes to the
 * listener handed over by the adapter.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected OnItemListener itemListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The row is made clickable only when there is a listener, so rows whose own children
     * handle clicks (and swipes) are left alone.
     */
    public void setOnItemClickListener(OnItemListener listener) {
        this.itemListener = listener;
        if (listener == null) {
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (itemListener != null && position != RecyclerView.NO_POSITION) {
                    itemListener.onItem(v, position);
                }
            }
        });
    }

    public abstract void build(Object data, int position);
}
