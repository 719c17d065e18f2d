/*
 * Adapter for article review rows. Each row shows an avatar, the name joined to the hospital, the
 * time, HTML-rendered comment text, and an image grid that appears only when the review has
 * images. It is created with a null list.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.bean.ArticleReviewsBean;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

public class ArticleReviewAdapter extends CommontAdapter<ArticleReviewsBean.Reviews> {

	public ArticleReviewAdapter(Context context) {
		super(context, null, R.layout.item_reviews);
	}

	@Override
	public void setConvertView(ViewHolder holder, ArticleReviewsBean.Reviews data) {
		GlideUtils.loadAvatar(mContext, data.avatar, (ImageView) holder.getView(R.id.iv_avatar));
		// Two spaces separate the two values, e.g. "Name  Hospital".
		holder.setText(R.id.tv_name, data.nickname + "  "+ data.hospitalName);
		holder.setText(R.id.tv_time, data.createDate);
		// HtmlText is constructed only for its effect on the TextView; the instance is not kept.
		new HtmlText(mContext, (TextView) holder.getView(R.id.tv_comment_content), data.content);
		GridView gridView = (GridView) holder.getView(R.id.gridview);
		// Hiding the grid for null or empty image lists matters because a recycled row may still
		// show an earlier row's grid.
		if (data.images != null && data.images.size() != 0){
			gridView.setVisibility(View.VISIBLE);
			// A new GridImageAdapter is created on each bind, so the grid always shows this
			// review's images.
			gridView.setAdapter(new GridImageAdapter(mContext,data.images));
		}else {
			gridView.setVisibility(View.GONE);
		}
	}
}
