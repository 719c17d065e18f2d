/*
 * Shows a grid of images to upload from two sources, the optional images list first and then
 * photos, followed by one add cell while the total is under maxCount. Each getCount and getView
 * call rebuilds the combined list through getImages, so the grid reflects the lists' current
 * contents. Add and delete taps are handed to GridListener. Tapping an image opens PreviewUI over
 * the combined list.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melbelia.ui.PreviewUI;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class UploadImageAdapter extends CommontAdapter<String> {

    /**
     * photos is added without a null check, so it must be non-null.
     */
    private final List<String> photos;

    private int MAX_SIZE;
    private final GridListener listener;
    private final List<String> images;

    public UploadImageAdapter(Context mContext, int maxCount, List<String> imgs,
                              List<String> photos, final GridListener listener) {
        super(mContext, null, R.layout.item_grid_clinicalhistory);
        this.MAX_SIZE = maxCount;
        this.photos = photos;
        this.images = imgs;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Leaves room for the add cell, e.g. a limit of 9 with 3 images and 2 photos gives 6
        // cells; at 9 items there are exactly 9.
        int size = getImages().size();
        if (MAX_SIZE > size) {//未到达最大值
            return size + 1;
        }
        return size;

    }

    /**
     * Builds a new ArrayList each call, images before photos, so positions follow that order.
     */
    private List<String> getImages() {
        List<String> data = new ArrayList<>();
        if (images != null) {
            data.addAll(images);
        }
        data.addAll(photos);
        return data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);

        final View deleteView = holder.getView(R.id.delete);
        final ImageView imageView = (ImageView) holder.getView(R.id.image);
        // Only the last cell, and only while below the limit, becomes the add button.
        if (getImages().size() < MAX_SIZE && position == getCount() - 1) {
            Glide.with(mContext).load(R.mipmap.icon_upload).into(imageView);
            deleteView.setVisibility(View.GONE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.add();
                    }
                }
            });
        } else {
            // Positions below the images count map into images; the rest map into photos at
            // position minus that count, e.g. 2 images and position 3 gives photos[1].
            int size = images == null ? 0 : images.size();
            String path;
            final int realPosition;
            final int imageSize;
            if (position < size) {
                path = images.get(position);
                realPosition = position;
                imageSize = size;
            } else {
                realPosition = position - size;
                path = photos.get(realPosition);
                imageSize = size;
            }
            Glide.with(mContext).load(path).into(imageView);

            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // isUrl is true for cells from images, and realPosition indexes the list
                        // the item came from, not the grid.
                        listener.delete(position < imageSize, realPosition);
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PreviewUI.class);
                    // The cast holds because getImages returns an ArrayList; the position is sent
                    // as a string and indexes that combined list.
                    intent.putStringArrayListExtra("photourl", (ArrayList<String>) getImages());
                    intent.putExtra("posi", position + "");
                    mContext.startActivity(intent);
                }
            });
        }
        return holder.getConvertView();
    }

    @Override
    public void setConvertView(ViewHolder holder, String bean) {

    }

    /**
     * Callbacks for the grid: delete receives which source list and the index within it, add fires
     * from the add cell.
     */
    public interface GridListener {
        public void delete(boolean isUrl, int position);

        public void add();

    }


}
