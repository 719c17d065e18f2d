/*
 * Binds each image folder to a row with its name, its image count followed by "张", and a thumbnail
 * of its first image loaded by Glide.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.bean.ImageFolder;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageFolderAdapter extends CommontAdapter<ImageFolder> {

    public ImageFolderAdapter(Context context, List<ImageFolder> list) {
        super(context, list, R.layout.item_folders);
    }

    @Override
    public void setConvertView(ViewHolder holder, ImageFolder bean) {
        ImageView image = (ImageView) holder.getView(R.id.image);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView number = (TextView) holder.getView(R.id.number);
        name.setText(bean.getName());
        // The count is turned into text by string concatenation, so a count of 12 shows as "12张".
        number.setText(bean.getCount() + "张");
        // The placeholder shows while loading, so a recycled row does not briefly show another
        // folder's thumbnail.
        Glide.with(mContext)
                .load(bean.getFirstImagePath())
                .placeholder(R.mipmap.icon_default_image)
                .into(image);
    }
}
