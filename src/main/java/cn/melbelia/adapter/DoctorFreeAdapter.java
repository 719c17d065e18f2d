/*
 * Builds a collapsible, grouped doctor picker with four header rows: chosen, this hospital, this
 * department and local. Each expanded group adds its doctors as item rows below its header. The
 * parallel lists keys and values are rebuilt from scratch by initData whenever
 * notifyDataSetChanged runs, using onGroup for which headers are expanded and chooseDoctor for the
 * current selection. Tapping a header toggles its expansion and tapping a doctor toggles its
 * selection, and both then rebuild the rows. A chosen doctor is left out of the three source
 * groups, so it appears only under the chosen header.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.melbelia.bean.FreeDoctorBean;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorFreeAdapter extends BaseAdapter {
	/**
	 * Read only when a source group is expanded, since only addItemDoctors touches bean.object.
	 */
	private FreeDoctorBean bean;
	private final Context context;
	private final int TYPE_TITLE = 0;
	private final int TYPE_ITEM = 1;
	private final String TITLE_CHOOSE = "已选";
	private final String TITLE_THIS_HOSPITAL = "本院";
	private final String TITLE_THIS_DEPARTMENTS = "本科";
	private final String TITLE_THIS_PLACE = "本地";

	/**
	 * Holds the titles of the expanded groups, each stored as both key and value, so presence
	 * alone means expanded. It starts empty, so the first build yields just the four header rows.
	 */
	private Map<String, String> onGroup = new HashMap<String, String>();
	/**
	 * Selected doctors keyed by id. A map passed to the constructor is used as the same object, so
	 * the caller sees every toggle through it and through getChooseDoctor.
	 */
	private Map<String, FreeDoctorBean.FreeDoctor> chooseDoctor = new HashMap<String, FreeDoctorBean.FreeDoctor>();
	/**
	 * Row i has view type keys.get(i) and content values.get(i): a title String for TYPE_TITLE or
	 * a FreeDoctor for TYPE_ITEM. The two lists always grow together.
	 */
	private List<Integer> keys = new ArrayList<Integer>();
	private List<Object> values = new ArrayList<Object>();

	public DoctorFreeAdapter(Context context, Map<String, FreeDoctorBean.FreeDoctor> chooseDoctor, FreeDoctorBean bean) {
		this.context = context;
		this.bean = bean;
		if (chooseDoctor != null) {
			this.chooseDoctor = chooseDoctor;
		}
		initData();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two constants 0 and 1, which ListView needs to lie in the range 0 to count
		// minus 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return keys.get(position);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public void notifyDataSetChanged() {
		// The rows must be rebuilt before super notifies, so the ListView reads the new count and
		// types.
		initData();
		super.notifyDataSetChanged();
	}

	/**
	 * Example: the chosen group is expanded with 2 picks, and the hospital group is expanded with
	 * 3 doctors, one of them picked. The rows are header, 2 items, header, 2 items, header,
	 * header, giving 8 in all.
	 */
	private void initData() {
		keys.clear();
		values.clear();
		keys.add(TYPE_TITLE);
		values.add(TITLE_CHOOSE);
		if (onGroup.get(TITLE_CHOOSE) != null) {
			// These rows follow HashMap iteration order, not the order in which doctors were
			// picked.
			for (Map.Entry<String, FreeDoctorBean.FreeDoctor> entry : chooseDoctor.entrySet()) {
				keys.add(TYPE_ITEM);
				values.add(entry.getValue());
			}
		}
		keys.add(TYPE_TITLE);
		values.add(TITLE_THIS_HOSPITAL);
		if (onGroup.get(TITLE_THIS_HOSPITAL) != null) {
			addItemDoctors(bean.object.doctors3);
		}
		keys.add(TYPE_TITLE);
		values.add(TITLE_THIS_DEPARTMENTS);
		if (onGroup.get(TITLE_THIS_DEPARTMENTS) != null) {
			addItemDoctors(bean.object.doctors2);
		}
		keys.add(TYPE_TITLE);
		values.add(TITLE_THIS_PLACE);
		if (onGroup.get(TITLE_THIS_PLACE) != null) {
			addItemDoctors(bean.object.doctors1);
		}

	}

	/**
	 * A null list adds nothing. Doctors whose id is in chooseDoctor are skipped here because they
	 * are already listed under the chosen header.
	 */
	private void addItemDoctors(List<FreeDoctorBean.FreeDoctor> doctors) {
		if (doctors == null) {
			return;
		}
		for (FreeDoctorBean.FreeDoctor doctor : doctors) {
			if (chooseDoctor.get(doctor.id) == null) {
				keys.add(TYPE_ITEM);
				values.add(doctor);
			}
		}
	}

	public Map<String, FreeDoctorBean.FreeDoctor> getChooseDoctor() {
		return chooseDoctor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		switch (type) {
			case TYPE_TITLE:
				holder = ViewHolder.get(context, convertView, parent, R.layout.item_free_doctor_title, position);
				final String title = (String) values.get(position);
				// The expansion state is captured when the row is bound. This is sound because
				// every click rebuilds and rebinds all rows.
				final boolean isVisible = onGroup.get(title) != null;
				holder.setText(R.id.tvTitle, title);
				// The indicator is unrotated for an expanded group and turned -90 degrees for a
				// collapsed one.
				holder.getView(R.id.ivIndicator).setRotation(isVisible ? 0 : -90);
				holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isVisible) {
							onGroup.remove(title);
						} else {
							onGroup.put(title, title);
						}
						notifyDataSetChanged();
					}
				});
				break;
			case TYPE_ITEM:
				holder = ViewHolder.get(context, convertView, parent, R.layout.item_free_doctor, position);
				final FreeDoctorBean.FreeDoctor bean = (FreeDoctorBean.FreeDoctor) values.get(position);
				final boolean isCheck = chooseDoctor.get(bean.id) != null;
				GlideUtils.loadAvatar(context, bean.avatar, (ImageView) holder.getView(R.id.iv_avatar));
				holder.setText(R.id.tvName, bean.nickname);
				holder.setText(R.id.tvHospital, bean.hospital);
				holder.setText(R.id.tvDepartment, bean.department);
				holder.setText(R.id.tvTitle, bean.title);
				holder.setCheck(R.id.check, isCheck);
				holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Picking a doctor moves them from their source group into the chosen
						// group on the rebuild, and unpicking moves them back.
						if (isCheck) {
							chooseDoctor.remove(bean.id);
						} else {
							chooseDoctor.put(bean.id, bean);
						}

						notifyDataSetChanged();
					}
				});
				break;
			default:
				return convertView;
		}

		return holder.getConvertView();
	}

}
