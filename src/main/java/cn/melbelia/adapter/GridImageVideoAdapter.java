/*
 * Shows image URLs in a grid, followed by one extra cell for a video when a video path is given.
 * getCount adds that cell, getItem maps it to the video path, and isVideo lets setConvertView pick
 * between a play-badged cell that opens a web video screen and an image cell that opens the
 * preview.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.ui.PreviewUI;
import cn.melbelia.ui.WebVideoUI;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GridImageVideoAdapter extends CommontAdapter<String> {

    /**
     * A null or empty path adds no video cell.
     */
    private final String videoPath;

    public GridImageVideoAdapter(Context mContext, List<String> beans, String videoPath) {
        super(mContext, beans, R.layout.item_grid_image);
        this.videoPath = videoPath;
    }

    @Override
    public int getCount() {
        // With three images and a video path the count is 4, and the video occupies index 3 after
        // all the images.
        int size = beans == null ? 0 : beans.size();
        if (!TextUtils.isEmpty(videoPath)) {
            size++;
        }
        return size;
    }

    @Override
    public String getItem(int position) {
        // Positions past the image list return the video path, so the superclass is asked only for
        // image positions.
        if (isVideo(position)) return videoPath;
        return super.getItem(position);
    }

    private boolean isVideo(int position) {
        // A null image list makes every position the video cell.
        return beans == null || position >= beans.size();
    }

    @Override
    public void setConvertView(final ViewHolder holder, final String bean) {
        ImageView ivImage = (ImageView) holder.getView(R.id.image);
        if (isVideo(holder.getPosition())) {
            holder.setVisibility(R.id.videoPlay, View.VISIBLE);
            // The video cell loads a fixed string rather than the path, with the app logo as
            // placeholder.
            Glide.with(mContext).load("item_discount").placeholder(R.mipmap.logo).into(ivImage);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebVideoUI.class);
                    intent.putExtra("TITLE_ACTIONBAR", "视频");
                    intent.putExtra("URL", bean);
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.setVisibility(R.id.videoPlay, View.GONE);
            Glide.with(mContext).load(bean).placeholder(R.mipmap.icon_def_image).into(ivImage);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PreviewUI.class);
                    // Only the image list goes to the preview; because images come before the
                    // video, the cell index matches the image index.
                    intent.putStringArrayListExtra("photourl", (ArrayList<String>) beans);
                    intent.putExtra("posi", "" + holder.getPosition());
                    mContext.startActivity(intent);
                }
            });
        }

    }
}
