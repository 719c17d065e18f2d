/*
 * Binds each comment in a post's comment list to the item_reviews layout; CommontAdapter calls
 * setConvertView once per row. A row shows the avatar, then either the commenter's name line or a
 * tag image when the commenter matches the public name field. It also shows the date, the
 * HTML-rendered content and an optional image grid.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.bean.PostReViewsBean;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class BBSReViewsAdapter extends CommontAdapter<PostReViewsBean.Reviews> {
    /**
     * Name compared against each commenter. When it is null or empty, the tag image is off for
     * every row.
     */
    public String name;

    public BBSReViewsAdapter(Context context, List<PostReViewsBean.Reviews> beans) {
        super(context, beans, R.layout.item_reviews);
    }

    /**
     * When a poster name is set in name by PostDetailsUI and matches this commenter, the tag image
     * replaces the name text. The equals call then needs a non-null doctor name.
     */
    @Override
    public void setConvertView(ViewHolder viewHolder, final PostReViewsBean.Reviews bean) {

        ImageView iv_avatar = (ImageView) viewHolder.getView(R.id.iv_avatar);
        GlideUtils.loadAvatar(mContext, bean.getAvatar(), iv_avatar);
        ImageView louzhu = (ImageView) viewHolder.getView(R.id.tv_name_louzhu);
        TextView louzhu2 = (TextView) viewHolder.getView(R.id.tv_name);
        // Both views get a visibility in each branch, so a reused row never shows both or neither.
        if (!TextUtils.isEmpty(name) && bean.getDoctorName().equals(name)) {
            louzhu.setVisibility(View.VISIBLE);
            louzhu2.setVisibility(View.GONE);
        } else {
            louzhu.setVisibility(View.GONE);
            louzhu2.setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.tv_name, bean.getDoctorName() + "  " + bean.getDoctorHospital());
        }
        viewHolder.setText(R.id.tv_time, bean.getCreateDate());
        //HTML显示
        Log.d("zhu","bean.getDoctorName()=="+bean.getDoctorName());

        TextView tv_comment_content = (TextView) viewHolder.getView(R.id.tv_comment_content);
        new HtmlText(mContext, tv_comment_content, bean);


        // A null or empty image list hides the grid; otherwise a new GridImageAdapter is built for
        // this row's images.
        GridView grid = (GridView) viewHolder.getView(R.id.gridview);
        List<String> images = bean.getImages();
        if (images == null || images.size() == 0) {
            grid.setVisibility(View.GONE);
        } else {
            grid.setVisibility(View.VISIBLE);
            GridImageAdapter gridAdapter = new GridImageAdapter(mContext, images);
            grid.setAdapter(gridAdapter);
        }
    }

}
