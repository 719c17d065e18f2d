/*
 * Binds patient entries to rows with an avatar, an optional image grid, name, area, creation time,
 * chief complaint and a coloured status badge. The badge text and colours come from the patient's
 * status string, chosen case by case.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.bean.PatientBean;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class PatientAdapter extends CommontAdapter<PatientBean.Patient> {

    public PatientAdapter(Context context,
                          List<PatientBean.Patient> patients) {
        super(context, patients, R.layout.item_patient);
    }

    @Override
    public void setConvertView(ViewHolder viewHolder,
                               PatientBean.Patient patient) {
        GlideUtils.loadAvatar(mContext, patient.getAvatar(), (ImageView) viewHolder.getView(R.id.iv_avatar));
        GridView gridView = viewHolder.getView(R.id.gridview);
        // The grid shows only when the image list is non-null and non-empty; each bind attaches a
        // new GridImageAdapter for that patient's images.
        if (patient.getImages()!=null && patient.getImages().size() > 0) {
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
        // The badge background is cast to GradientDrawable, so tv_state's background must be one,
        // or the cast throws ClassCastException.
        if ("1".equals(patient.getStatus())) {
            tv.setText("未处理");
            ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#e9f6ff"));
            tv.setTextColor(Color.parseColor("#6dbff3"));
        } else if ("2".equals(patient.getStatus())) {
            tv.setText("已接受");
            ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#fff7de"));
            tv.setTextColor(Color.parseColor("#ffc71d"));
        } else if ("3".equals(patient.getStatus())) {
            tv.setText("已拒绝");
            ((GradientDrawable) tv.getBackground()).setColor(mContext.getResources().getColor(R
                    .color.greyEC));
            tv.setTextColor(mContext.getResources().getColor(R.color.greyB5));
        } else if ("4".equals(patient.getStatus())) {
            tv.setText("已完成");
            ((GradientDrawable) tv.getBackground()).setColor(mContext.getResources().getColor(R
                    .color.greyEC));
            tv.setTextColor(mContext.getResources().getColor(R.color.greyB5));
        } else if ("10".equals(patient.getStatus())) {
            tv.setText("已过期");
            ((GradientDrawable) tv.getBackground()).setColor(mContext.getResources().getColor
                    (R.color.greyEC));
            tv.setTextColor(mContext.getResources().getColor(R.color.greyB5));
        }else {
            tv.setText("未知");
        }
    }

}
