/*
 * Lazily loads one tab's doctor list, filtered by type and an optional synergyId, into a
 * pull-to-refresh list. setType is called before the fragment is shown. The boolean flags link tab
 * selection to view setup: a tab selected before initViews loads once initViews ends, a load is
 * not started while one is running, and after one success tab selection only redraws rows. A pull
 * always reloads.
 */
package cn.melbelia.fragment;

import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.DoctorSearchAdapter;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorSelectFm extends LoadingFm implements TabLayout.OnTabSelectedListener {
	private String type;
	private PullToRefreshListView listview;
	private DoctorSearchAdapter adapter;
	/**
	 * isInit is set after views exist, isSelect tracks tab selection, isLoading is true while a
	 * request is open, and isSuccess stays true after the first successful load.
	 */
	private boolean isInit, isSelect, isLoading, isSuccess;
	private String synergyId;

	public DoctorSelectFm setType(String type, String synergyId) {
		this.type = type;
		this.synergyId = synergyId;
		return this;
	}

	@Override
	public void initViews() {
		super.initViews();
		listview = (PullToRefreshListView) getView(R.id.listview);
		listview.setOnRefreshListener(pullListener);
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new DoctorSearchAdapter(context);
		listview.setAdapter(adapter);
		setContentView(listview);
		isInit = true;
		// Handles a tab selected before the views existed; the null tab is never read by
		// onTabSelected.
		if (isSelect) {
			onTabSelected(null);
		}
	}

	@Override
	public int getLayout() {
		return R.layout.fm_loading_pulllist;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// adapter is null until initViews has run.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		isSelect = true;
		// For example, the first selection after setup with no load yet shows loading and fetches;
		// after a success, later selections only notify the adapter.
		if (!isLoading && !isSuccess && isInit) {
			showLoading();
			loadData(false);
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		isSelect = false;
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	private PullToRefreshBase.OnRefreshListener<ListView> pullListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(true);
		}
	};

	private void loadData(final boolean isPull) {
		// Cleared in the callback for both outcomes, so a failed load can be retried by selecting
		// the tab again.
		isLoading = true;
		Map<String, Object> map = new HashMap<>();
		map.put("doctorId", MyApplication.curUser.getId());
		map.put("type", type);
		map.put("serviceType", "3");
		// synergyId is sent only when it is non-null and non-empty.
		if (!TextUtils.isEmpty(synergyId))
			map.put("synergyId", synergyId);

		context.postHttpRequest("http://api.example/xietong/api/doctor/list.json", map, new HttpCallBack() {
			@Override
			public void result(boolean success, String json) {
				isLoading = false;
				// The content view is shown even on failure so the message hint inside the list is
				// visible.
				showContentView();
				DoctorsBean bean = JsonUtil.getBean(json, DoctorsBean.class);
				if (success && bean != null && bean.httpCheck()) {
					isSuccess = true;
					// isSuccess blocks later tab-driven loads but not pull refreshes.
					listview.onRefreshComplete(true);
					List<DoctorsBean.Doctor> list = bean.getObject();
					if (list == null || list.size() == 0) {
						showMessageHint("没有该分类的医生", listview.getRefreshableView());
					} else {
						hideMessageHint(listview.getRefreshableView());
					}
					adapter.resetNotify(list);
				} else {
					// A failed pull ends the refresh and keeps the shown rows; a failed first load
					// shows the failure message instead.
					if (isPull) {
						listview.onRefreshComplete(false);
					} else {
						showMessageHint(context.getFailureMsg(json, bean, null), listview.getRefreshableView());
					}
				}
			}
		});
	}
}
