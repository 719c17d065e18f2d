/*
 * Binds consultation-order doctors to rows showing avatar, name, hospital, department, title and a
 * price label. The row's position decides which divider shows, so the last row looks different
 * from the others.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.bean.CaseBean;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class OrderDoctorsAdapter extends CommontAdapter<CaseBean.Doctor> {

    public OrderDoctorsAdapter(Context context,
                               List<CaseBean.Doctor> doctors) {
        super(context, doctors, R.layout.item_xietong_order_doctor);
    }

    @Override
    public void setConvertView(ViewHolder viewHolder,
                               CaseBean.Doctor doctor) {
        GlideUtils.loadAvatar(mContext, doctor.avatar, (ImageView) viewHolder.getView(R.id.iv_avatar));
        viewHolder.setText(R.id.tv_name, doctor.nickname);
        viewHolder.setText(R.id.tvHospital, doctor.hospital);
        viewHolder.setText(R.id.tvDepartment, doctor.department);
        viewHolder.setText(R.id.tv_type, doctor.title);
        TextView tvPrice = viewHolder.getView(R.id.tv_price);
        // A free doctor shows the free label; otherwise the price is "￥" followed by consDoctor as
        // it is.
        if (doctor.consFreeDoctor == true) {
            tvPrice.setText("免费");
        } else {
            tvPrice.setText("￥" + doctor.consDoctor);
        }
        // Compares the holder's position with getCount() - 1: with three doctors, only row 2 hides
        // line and shows bottomLine, and rows 0 and 1 do the opposite.
        viewHolder.setVisibility(R.id.line, viewHolder.getPosition() == getCount() - 1 ? View.GONE : View.VISIBLE);
        viewHolder.setVisibility(R.id.bottomLine, viewHolder.getPosition() == getCount() - 1 ? View.VISIBLE : View.GONE);
    }
}
