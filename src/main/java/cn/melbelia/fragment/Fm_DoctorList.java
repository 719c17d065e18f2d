/*
 * Loads doctors once when the views are built and shows them in a plain ListView, with keyword
 * filtering through DoctorSearch. setTypes must run before initViews, because loadData reads type,
 * serviceType and chooseType. The adapter is created only when a non-empty list arrives, so search
 * does nothing until then.
 */
package cn.melbelia.fragment;

import android.util.Log;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.DoctorListAdapter;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.inter.DoctorSearch;
import cn.melbelia.ui.ChooseDoctorUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择医生
 *
 */
public class Fm_DoctorList extends LoadingFm implements DoctorSearch {
	private DoctorListAdapter adapter;
	private int chooseType;
	private String serviceType, type;
	private ListView listView;
	private boolean showPrice;

	public Fm_DoctorList setTypes(String type, String serviceType, int chooseType) {
		this.type = type;
		this.serviceType = serviceType;
		this.chooseType = chooseType;
		// chooseType 2 or 3 turns on price display in the adapter; other values leave showPrice
		// false.
		if (2 == chooseType || 3 == chooseType)
			showPrice = true;
		return this;
	}

	@Override
	public void initViews() {
		super.initViews();
		listView = (ListView) getView(R.id.listView);
		setContentView(listView).showLoading();
		loadData();
	}

	@Override
	public int getLayout() {
		return R.layout.fm_doctor_list;
	}

	private void loadData() {
		Map<String, Object> map = new HashMap<>();
		map.put("doctorId", MyApplication.curUser.getId());
		map.put("type", type);
		// serviceType is sent only when chooseType is neither 3 nor 4.
		if (4 != chooseType && 3 != chooseType)
			map.put("serviceType", serviceType);
		context.postHttpRequest("http://api.example/xietong/api/doctor/list.json", map, new HttpCallBack() {
			@Override
			public void result(boolean success, String result) {
				Log.i(context.TAG, "(1本科，2本院，3本地，4云医疗，5 联系人)type：" + type + "\n(1初诊，2问诊，3会诊，4转诊,5复诊)serviceType：" + serviceType);
				DoctorsBean bean = JsonUtil.getBean(result, DoctorsBean.class);
				if (success && bean != null && bean.httpCheck()) {
					List<DoctorsBean.Doctor> list = bean.getObject();
					if (list == null || list.size() == 0) {
						// An empty result shows the failure view and leaves adapter null, so later
						// searches are ignored.
						showFailureView("暂无数据", null);
					} else {
						showContentView();
						// The host activity must be a ChooseDoctorUI, or this cast throws a
						// ClassCastException.
						adapter = new DoctorListAdapter((ChooseDoctorUI) context, list, showPrice);
						listView.setAdapter(adapter);
					}
				} else {
					showFailureView(context.getErrorMsg(result, "加载失败"), null);
				}
			}

		});
	}

	@Override
	public void search(String keyWords) {
		if (adapter == null)
			return;
		// Filtering runs through the adapter's Filter, which publishes its results asynchronously.
		adapter.getFilter().filter(keyWords);
	}
}
