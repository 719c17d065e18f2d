/*
 * Supplies pages for the convenientbanner carousel. Each page loads the banner image with Glide
 * and, when the banner has a URL, opens WebUI on tap with that URL and the banner title as extras.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.bean.BannerBean;
import cn.melbelia.ui.WebUI;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;

import java.util.List;

public class BannerAdapter extends CBPageAdapter<BannerBean.Banner> {
    private final Context mContext;

    public BannerAdapter(Context context, List<BannerBean.Banner> beans) {
        super(beans,R.layout.item_banner_image);
        this.mContext = context;
    }

    @Override
    public void setItemView(Context mContext, ViewHolder viewHolder, final BannerBean.Banner bean) {
        ImageView iv_image = (ImageView) viewHolder.getView(R.id.image);
        // Uses the context stored by the constructor, not the mContext parameter, both here and
        // when starting the activity.
        Glide.with(this.mContext).load(bean.getImage()).into(iv_image);

        // Without a URL, any listener set earlier on this image view is cleared, so a tap does
        // nothing.
        if(TextUtils.isEmpty(bean.getUrl())){
            iv_image.setOnClickListener(null);
            return;
        }
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BannerAdapter.this.mContext, WebUI.class);
                intent.putExtra("URL",bean.getUrl());

                intent.putExtra("TITLE_ACTIONBAR",bean.getTitle());
                BannerAdapter.this.mContext.startActivity(intent);
            }
        });
    }


}
