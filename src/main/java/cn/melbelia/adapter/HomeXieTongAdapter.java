/*
 * Binds each collaboration record to a row of item_patient_huizhen showing avatar, name, hospital,
 * creation time, request text, an optional image grid and a status badge. The constructor passes
 * null as the initial list to CommontAdapter. The record's status string controls both the badge
 * and where a tap goes. A "0" status opens XietongOrderUI, and any other value opens
 * XietongDetailsUI, each with the record id under "SYNERGY_ID". initDoctor is a separate helper
 * that fills a row of doctor avatars from a PatientBean.Patient instead of a collaboration record.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbelia.bean.HomeXieTongBean;
import cn.melbelia.bean.PatientBean;
import cn.melbelia.ui.XietongDetailsUI;
import cn.melbelia.ui.XietongOrderUI;
import cn.melbelia.utils.DisplayUtil;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class HomeXieTongAdapter extends CommontAdapter<HomeXieTongBean.Xietong> {
    public HomeXieTongAdapter(Context mContext) {
        super(mContext, null, R.layout.item_patient_huizhen);
    }


    @Override
    public void setConvertView(final ViewHolder holder, final HomeXieTongBean.Xietong bean) {

        GlideUtils.loadAvatar(mContext, bean.avatar, (ImageView) holder.getView(R.id.iv_avatar));

        // The grid shows only when the record has at least one image. A new GridImageAdapter is
        // set on every bind, so a recycled row never keeps the previous record's images. GONE also
        // removes the grid's space when there are none.
        GridView gridView=(GridView)holder.getView(R.id.gridview);
        if(bean.images!=null&& bean.images.size()>0) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(new GridImageAdapter(mContext, bean.images));
        }
        else
            gridView.setVisibility(View.GONE);
        holder.setText(R.id.tv_name, bean.nickname);

        holder.setText(R.id.tv_hospital, bean.hospital);
        holder.setText(R.id.tv_time, bean.createDate);
        holder.setText(R.id.tv_desc, bean.huizhenyaoqiu);

        final TextView mTvState=(TextView)holder.getView(R.id.tv_state);

        // "0".equals(bean.status) is written with the literal first, so a null status does not
        // throw and sends the tap to the details screen.
        holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 状态 0 进入订单页，其他状态进入详情页
                if("0".equals(bean.status)) {

                    Intent intent = new Intent(mContext, XietongOrderUI.class);
                    intent.putExtra("SYNERGY_ID", bean.id);
                    mContext.startActivity(intent);

                }else {

                    Intent intent = new Intent(mContext, XietongDetailsUI.class);
                    intent.putExtra("SYNERGY_ID", bean.id);
                    mContext.startActivity(intent);

                }


            }
        });

        // Maps status to the badge. "0" shows "待支付", "1" or "9" shows "会诊中" with the same colors,
        // and any other value, null included, shows "会诊结束" with the greyEC/greyB5 resources. Every
        // branch sets the text, the background and the text color, so a recycled row never keeps
        // an earlier record's badge.
        if("0".equals(bean.status)) {
            mTvState.setText("待支付");
            // The cast requires the tv_state background in the layout to be a GradientDrawable, or
            // it throws ClassCastException. setColor changes that drawable in place rather than
            // replacing it.
            GradientDrawable gd_next = (GradientDrawable) mTvState.getBackground();
            gd_next.setColor(Color.parseColor("#fff7de"));
            mTvState.setTextColor(Color.parseColor("#ffc71d"));
        }else if("1".equals(bean.status) || "9".equals(bean.status)) {
            mTvState.setText("会诊中");
            GradientDrawable gd_next = (GradientDrawable) mTvState.getBackground();
            gd_next.setColor(Color.parseColor("#fff7de"));
            mTvState.setTextColor(Color.parseColor("#ffc71d"));
        }
        else {
            mTvState.setText("会诊结束");
            GradientDrawable gd_next = (GradientDrawable)mTvState.getBackground();
            gd_next.setColor(mContext.getResources().getColor(R.color.greyEC));
            mTvState.setTextColor(mContext.getResources().getColor(R.color.greyB5));
        }
    }

    /**
     * Clears layout_doctors first, so binding the same row again does not stack avatars. It then
     * adds one square ImageView per doctor, 25dp on each side with a 10dp left margin, and loads
     * the avatar into it with Glide. A null or empty doctor list leaves the container empty. Both
     * count texts are then set from bean.getCommentCount().
     */
    private void initDoctor(ViewHolder holder, PatientBean.Patient bean) {
        LinearLayout layoutDoctors = (LinearLayout) holder.getView(R.id.layout_doctors);
        layoutDoctors.removeAllViews();

        List<PatientBean.Doctor> doctorList = bean.getDoctors();
        if (doctorList != null && doctorList.size() > 0) {
            // Sizes are computed once before the loop and reused for every avatar.
            int avatar_width = DisplayUtil.dp2px(mContext, 25);
            int avatar_margin = DisplayUtil.dp2px(mContext, 10);
            for (PatientBean.Doctor doctor : doctorList) {
                ImageView mIvAvatar = new ImageView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatar_width, avatar_width);
                layoutParams.leftMargin = avatar_margin;
                layoutDoctors.addView(mIvAvatar, layoutParams);
                GlideUtils.loadAvatar(mContext, doctor.avatar, mIvAvatar);
            }
        }

        holder.setText(R.id.tv_like_count, bean.getCommentCount());
        holder.setText(R.id.tv_comment_count, bean.getCommentCount());
    }
}
