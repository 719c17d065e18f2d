/*
 * Shows one row per fee amount with a currency prefix, and hands the tapped Fees to the
 * HolderClick callback. This adapter keeps no selection state of its own.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;

import cn.melbelia.bean.FeesBean;
import cn.melbelia.inter.HolderClick;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class FeesAdapter extends CommontAdapter<FeesBean.Fees> {

	private HolderClick<FeesBean.Fees> clickListener;

	public FeesAdapter(Context context, List<FeesBean.Fees> beans, HolderClick<FeesBean.Fees> clickListener) {
		super(context, beans, R.layout.item_fees);
		this.clickListener = clickListener;
	}

	@Override
	public void setConvertView(ViewHolder holder, final FeesBean.Fees bean) {
		holder.setText(R.id.tvFees, "￥" + bean.fees);
		// Only the amount text is clickable, and the row's bean is passed unchanged to the
		// listener.
		holder.setOnClickListener(R.id.tvFees, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickListener.click(bean);
			}
		});
	}
}
