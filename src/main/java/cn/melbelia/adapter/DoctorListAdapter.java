/*
 * Lists doctors for ChooseDoctorUI with an optional price and a check mark, and supports text
 * filtering. The ui decides both check state and click handling. Rows are read from filterDoctors,
 * which starts as the list passed in and is swapped by DoctorFilter. The filter always searches
 * the parent's beans list, so each new query starts from the full data rather than from the
 * previous result.
 */
package cn.melbelia.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.ui.ChooseDoctorUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DoctorListAdapter extends CommontAdapter<DoctorsBean.Doctor> implements Filterable {
	private ChooseDoctorUI ui;
	private DoctorFilter mFilter;
	/**
	 * The rows currently shown. The filter replaces this list, and getCount treats null as empty.
	 */
	private List<DoctorsBean.Doctor> filterDoctors;
	private final boolean showPrice;

	public DoctorListAdapter(ChooseDoctorUI context, List<DoctorsBean.Doctor> filterDoctors, boolean isShowPrice) {
		super(context, filterDoctors, R.layout.item_doctor_list);
		this.showPrice = isShowPrice;
		this.ui = context;
		this.filterDoctors = filterDoctors;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		DoctorsBean.Doctor bean = filterDoctors.get(position);
		setConvertView(holder, bean);
		return holder.getConvertView();
	}

	@Override
	public int getCount() {
		return filterDoctors == null ? 0 : filterDoctors.size();
	}

	@Override
	public void setConvertView(ViewHolder holder, final DoctorsBean.Doctor bean) {
		GlideUtils.loadAvatar(mContext, bean.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));
		holder.setText(R.id.tv_name, bean.getNickname() + " " + bean.getHospital() + " " + bean.getDepartment());
		holder.setText(R.id.tv_type, bean.getTitle());
		if (showPrice) {
			holder.setVisibility(R.id.tv_prise, View.VISIBLE);
			// An empty or null amount is shown as a zero price.
			holder.setText(R.id.tv_prise, TextUtils.isEmpty(bean.getAmount()) ? "￥0.00" : "￥" + bean.getAmount());
		} else {
			holder.setVisibility(R.id.tv_prise,View.GONE);
		}
		// Selection lives in the ui, so the check mark is queried on each bind. After a click the
		// adapter redraws so the mark follows the ui's new state.
		holder.setCheck(R.id.check, ui.hasDoctor(bean));
		holder.setOnClickListener(R.id.doctor_item, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ui.doctorClick(bean);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public Filter getFilter() {
		// Created lazily, then one filter instance is reused.
		if (mFilter == null) {
			mFilter = new DoctorFilter();
		}

		return mFilter;
	}

	private class DoctorFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String prefix = constraint.toString();
			FilterResults filterResults = new FilterResults();
			List<DoctorsBean.Doctor> result;
			// An empty query makes the result the beans list itself, which restores the full list.
			// Otherwise String.contains is case-sensitive. For example, the query "Li" keeps a
			// doctor whose hospital contains "Li" even if the name does not.
			if (TextUtils.isEmpty(prefix)) {
				result = beans;
			} else {
				result = new ArrayList<>();
				for (DoctorsBean.Doctor bean : beans) {
					if ((bean.getNickname() != null && bean.getNickname().contains(prefix)) || (bean.getTitle() != null && bean.getTitle().contains(prefix)) || (bean.getHospital() != null && bean.getHospital().contains(prefix)) || (bean.getDepartment() != null && bean.getDepartment().contains(prefix))) {
						result.add(bean);
					}
				}
			}

			filterResults.values = result;
			filterResults.count = result == null ? 0 : result.size();

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// filterDoctors is replaced here, on the UI thread, with the list built in performFiltering.
			filterDoctors = (List<DoctorsBean.Doctor>) results.values;
			notifyDataSetChanged();
		}
	}
}
