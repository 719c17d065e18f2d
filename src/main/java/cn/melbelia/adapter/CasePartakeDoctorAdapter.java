/*
 * Binds each participating doctor of a case to one row, loading the avatar through GlideUtils and
 * filling in name, hospital and title. CaseMeAdapter creates one of these for each case row to
 * fill its nested doctor list.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.melbelia.bean.CaseBean;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class CasePartakeDoctorAdapter extends CommontAdapter<CaseBean.Doctor> {
    public CasePartakeDoctorAdapter(Context context, List<CaseBean.Doctor> beans) {
        super(context, beans, R.layout.item_partake_doctor);
    }

    @Override
    public void setConvertView(ViewHolder holder, CaseBean.Doctor bean) {
        ImageView ivAvatar = holder.getView(R.id.ivAvatar);
        GlideUtils.loadAvatar(mContext, bean.avatar, ivAvatar);
        holder.setText(R.id.tvName, bean.nickname);
        holder.setText(R.id.tvHospital, bean.hospital);
        holder.setText(R.id.tvTitle, bean.title);
    }
}
