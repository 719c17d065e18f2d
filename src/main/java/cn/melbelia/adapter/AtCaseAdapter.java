/*
 * Selectable doctor list for CaseBean data. Each row shows name, hospital, department and title
 * with a checkbox. Selection lives in a DoctorChoose supplied by the caller: the adapter asks
 * hasDoctor on each bind, reports taps through doctorClick, and then redraws every row.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.bean.CaseBean;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class AtCaseAdapter extends CommontAdapter<CaseBean.Doctor> {

	private DoctorChoose choose;

	public AtCaseAdapter(Context mContext, List<CaseBean.Doctor> data, DoctorChoose choose) {
		super(mContext, data, R.layout.item_doctor_list);
		this.choose = choose;
	}

	@Override
	public void setConvertView(ViewHolder holder, final CaseBean.Doctor bean) {
		GlideUtils.loadAvatar(mContext, bean.avatar, (ImageView) holder.getView(R.id.iv_avatar));
		holder.setText(R.id.tv_name, bean.nickname + " " + bean.hospital + " " + bean.department);
		holder.setText(R.id.tv_type, bean.title);
		// The shared item_doctor_list layout has a tv_prise view that this list hides.
		holder.setVisibility(R.id.tv_prise, View.GONE);
		holder.setCheck(R.id.check,choose.hasDoctor(bean));
		holder.setOnClickListener(R.id.doctor_item, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose.doctorClick(bean);
				// Redraws all rows so every checkbox re-reads hasDoctor after the click.
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Implemented by the host to own the selection: doctorClick receives taps and hasDoctor
	 * decides each checkbox.
	 */
	public interface DoctorChoose {
		void doctorClick(CaseBean.Doctor bean);
		boolean hasDoctor(CaseBean.Doctor bean);
	}
}
