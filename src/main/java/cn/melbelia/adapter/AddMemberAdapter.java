/*
 * Doctor list adapter for picking group members, where each row shows a doctor's details and a
 * checkbox. Selection state is not kept here; it is read from AddMemberUI on every bind. Tapping a
 * row hands the doctor to AddMemberUI.doctorClick, then redraws the whole list.
 */
package cn.melbelia.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.ui.AddMemberUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class AddMemberAdapter extends CommontAdapter<DoctorsBean.Doctor> {

	private AddMemberUI ui;

	public AddMemberAdapter(AddMemberUI ui, List<DoctorsBean.Doctor> data) {
		super(ui, data, R.layout.ui_group_member_add);
		this.ui = ui;
	}

	@Override
	public void setConvertView(ViewHolder holder, final DoctorsBean.Doctor bean) {
		GlideUtils.loadAvatar(mContext, bean.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));
		holder.setText(R.id.tvName, bean.getNickname());
		holder.setText(R.id.tvHospital, bean.getHospital());
		holder.setText(R.id.tvDepartment, bean.getDepartment());
		holder.setText(R.id.tvTitle, bean.getTitle());
		// The checkbox is recomputed from the activity on every bind, so a recycled row never
		// keeps a previous doctor's checked state.
		holder.setCheck(R.id.check,ui.hasDoctor(bean));
		holder.setOnClickListener(R.id.doctor_item, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ui.doctorClick(bean);
				// Full refresh, so each checkbox re-reads hasDoctor after the selection changes.
				notifyDataSetChanged();
			}
		});
	}
	
	


}
