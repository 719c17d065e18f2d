/*
 * Binds consultation patients to rows, starting from a null list. Each row shows the avatar, an
 * optional image grid, name, area, time and chief complaint. It also shows a status badge and a
 * strip of small avatars for the doctors on the case. setConvertView sets the badge from the
 * status string and then hands off to initDoctor, which rebuilds the avatar strip and sets both
 * count labels.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbelia.bean.PatientBean;
import cn.melbelia.utils.DisplayUtil;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class PatientHuiZhenAdapter extends CommontAdapter<PatientBean.Patient> {

    public PatientHuiZhenAdapter(Context context) {
        super(context, null, R.layout.item_patient_huizhen);
    }

    @Override
    public void setConvertView(ViewHolder viewHolder, PatientBean.Patient patient) {
        GlideUtils.loadAvatar(mContext, patient.getAvatar(), (ImageView) viewHolder.getView(R.id.iv_avatar));
        GridView gridView = viewHolder.getView(R.id.gridview);
        if (patient.getImages() != null && patient.getImages().size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(new GridImageAdapter(mContext, patient.getImages()));
        } else {
            gridView.setVisibility(View.GONE);
        }

        viewHolder.setText(R.id.tv_name, patient.getNickname());
        viewHolder.setText(R.id.tv_hospital, patient.getAreaName());
        viewHolder.setText(R.id.tv_time, patient.getCreateDate());
        viewHolder.setText(R.id.tv_desc, patient.getZhusu());

        TextView tv = viewHolder.getView(R.id.tv_state);
        // Same mapping as the patient list except that "2" shows the in-consultation label, and
        // any unmatched status also falls back to that label with the same yellow colours.
        if ("1".equals(patient.getStatus())) {
            tv.setText("未处理");
            ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#e9f6ff"));
            tv.setTextColor(Color.parseColor("#6dbff3"));
        } else if ("2".equals(patient.getStatus())) {
            tv.setText("会诊中");
            ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#fff7de"));
            tv.setTextColor(Color.parseColor("#ffc71d"));
        } else if ("3".equals(patient.getStatus())) {
            tv.setText("已拒绝");
            ((GradientDrawable) tv.getBackground()).setColor(mContext.getResources().getColor(R.color.greyEC));
            tv.setTextColor(mContext.getResources().getColor(R.color.greyB5));
        } else if ("4".equals(patient.getStatus())) {
            tv.setText("已完成");
            ((GradientDrawable) tv.getBackground()).setColor(mContext.getResources().getColor(R.color.greyEC));
            tv.setTextColor(mContext.getResources().getColor(R.color.greyB5));
        } else if ("10".equals(patient.getStatus())) {
            tv.setText("已过期");
            ((GradientDrawable) tv.getBackground()).setColor(mContext.getResources().getColor(R.color.greyEC));
            tv.setTextColor(mContext.getResources().getColor(R.color.greyB5));
        } else {
            tv.setText("会诊中");
            ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#fff7de"));
            tv.setTextColor(Color.parseColor("#ffc71d"));
        }
        // Runs after the badge is set, so each bind ends with the doctor strip and count labels
        // refreshed.
        initDoctor(viewHolder, patient);
    }

    /**
     * Rebuilds the doctor avatar strip on every bind; removeAllViews comes first because a
     * recycled row would otherwise keep the previous patient's avatars and add more.
     */
    private void initDoctor(ViewHolder viewHolder, PatientBean.Patient patient) {
        LinearLayout layout_doctors = viewHolder.getView(R.id.layout_doctors);
        layout_doctors.removeAllViews();
        List<PatientBean.Doctor> doctors = patient.getDoctors();
        if (doctors != null && doctors.size() > 0) {
            // Avatars are 25dp squares with a 10dp left margin, converted to pixels for this
            // context's display density.
            int w = DisplayUtil.dp2px(mContext, 25);
            int margin = DisplayUtil.dp2px(mContext, 10);
            for (PatientBean.Doctor doctor : doctors) {
                // A new ImageView is created for each doctor, so the strip always has exactly as
                // many images as the list has doctors; a null or empty list leaves it empty.
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
                layoutParams.leftMargin = margin;
                layout_doctors.addView(imageView, layoutParams);
                GlideUtils.loadAvatar(mContext, doctor.avatar, imageView);
            }
        }
        // The count labels are set even when there are no doctors, so they always show the current
        // patient's value.
        viewHolder.setText(R.id.tv_like_count, patient.getCommentCount());
        viewHolder.setText(R.id.tv_comment_count, patient.getCommentCount());
    }

}
