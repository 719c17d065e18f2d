/*
 * Shows a grid of image URLs, optionally capped to a maximum cell count, with a tap opening a
 * full-screen preview of the whole list at the tapped index. When enabled, the ninth cell of a
 * list longer than nine images carries a label with the total count.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.ui.PreviewUI;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends CommontAdapter<String> {

    private boolean isCanLook = true;
    /**
     * 0 means no cap.
     */
    private int maxSize;//限制最多显示的个数
    /**
     * Same list object as the superclass beans, kept for the total-count label.
     */
    private List<String> datas;
    private boolean isShowEndCount = false;

    public GridImageAdapter(Context mContext, List<String> beans) {
        super(mContext, beans, R.layout.item_grid_image);
        datas = beans;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public int getCount() {
        // Returns the smaller of the list size and maxSize. With 12 images and maxSize 9 it
        // returns 9; with 5 images it returns 5.
        if (maxSize == 0) return super.getCount();
        return super.getCount() <= maxSize ? super.getCount() : maxSize;
    }

    public void setCanLook(boolean canLook) {
        isCanLook = canLook;
    }

    @Override
    public void setConvertView(final ViewHolder holder, String bean) {
        ImageView ivImage = (ImageView) holder.getView(R.id.image);
        Glide.with(mContext).load(bean)
                .placeholder(R.mipmap.icon_def_image).into(ivImage);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When looking is turned off, taps do nothing.
                if (!isCanLook) return;
                Intent intent = new Intent(mContext, PreviewUI.class);
                // The preview gets the full list, including images cut off by the cap; the cast
                // requires the list to be an ArrayList.
                intent.putStringArrayListExtra("photourl", (ArrayList<String>) beans);
                intent.putExtra("posi", "" + holder.getPosition());
                mContext.startActivity(intent);
            }
        });
        TextView tvCount = (TextView) holder.getView(R.id.tv_count);
        if (!isShowEndCount) {
            tvCount.setVisibility(View.GONE);
        } else {
            // The total label shows only on the ninth cell (index 8) when there are more than nine
            // images. With 12 images, cell 8 reads 共12张.
            if (datas.size() > 9 && holder.getPosition() == 8) {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(String.format("共%s张", datas.size()));
            } else {
                tvCount.setVisibility(View.GONE);
            }
        }
    }

    public void setShowEndCount(boolean showEndCount) {
        isShowEndCount = showEndCount;
    }
}
