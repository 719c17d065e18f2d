/*
 * Renders doctor search results for ChooseDoctorUI2, starting with no rows. Free doctors show a
 * free label and the others show their amount, with an empty amount shown as zero. The check state
 * comes from ui.hasDoctor by id. A tap toggles selection through ui.selectChange only when
 * isService is true, and otherwise shows a toast saying the doctor has reached today's limit.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.ui.ChooseDoctorUI2;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

public class DoctorSearchAdapter extends CommontAdapter<DoctorsBean.Doctor> {
	private ChooseDoctorUI2 ui;

	public DoctorSearchAdapter(Context context) {
		super(context, null, R.layout.item_doctor_choose);
		ui = (ChooseDoctorUI2) context;
	}

	@Override
	public void setConvertView(ViewHolder holder, final DoctorsBean.Doctor bean) {
		GlideUtils.loadAvatar(mContext, bean.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));
		holder.setText(R.id.tv_name, bean.getNickname() + " " + bean.getHospital() + " " + bean.getDepartment());
		holder.setText(R.id.tv_type, bean.getTitle());
		holder.setVisibility(R.id.tv_prise, View.VISIBLE);
		TextView tvPrice = (TextView) holder.getView(R.id.tv_prise);
		if (bean.isFreeDoctor()) {
			tvPrice.setText("免费");
		} else {
			tvPrice.setText(TextUtils.isEmpty(bean.getAmount()) ? "￥0.00" : "￥" + bean.getAmount());
		}
		holder.setCheck(R.id.check, ui.hasDoctor(bean.getId()));
		holder.setOnClickListener(R.id.doctor_item, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (bean.isService()) {
					ui.selectChange(bean);
					// Redraws so the check mark reflects the ui's updated selection.
					notifyDataSetChanged();
				} else {
					ui.showToast("该专家已到今日服务上限，今日将不再接受邀请");
				}
			}
		});
	}

}
