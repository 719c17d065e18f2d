/*
 * Shows a paged list of diagnoses for one patient category, selected by type (default "1"), with
 * pull down to reload and pull up to load more. initViews registers on EventBus and loads page 1;
 * pull down reloads page 1 and pull up requests currentPage, the next page not yet fetched. After
 * each success the list mode allows pull up only while pages remain. A "ZHUAN_ZHEN" message, or an
 * EventChuzhenChangeBean whose type matches this fragment's type, starts a refresh; tapping a row
 * opens the diagnosis details with the row's id and typeStr.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.PatientAdapter;
import cn.melbelia.bean.EventChuzhenChangeBean;
import cn.melbelia.bean.PatientBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.ZhenDuanDetailsUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Fm_Patient extends LoadingFm {

	private String type = "1", typeStr;
	private PatientAdapter adapter;
	private PullToRefreshListView listview;
	private final int PAGE_SIZE = 10;
	/**
	 * Next page to request on pull up; it is advanced only after a successful page that is not the
	 * last one.
	 */
	private int currentPage = 1;

	public Fm_Patient setFmType(String type, String typeStr) {
		this.type = type;
		this.typeStr = typeStr;
		return this;
	}

	@Override
	public void initViews() {
		super.initViews();
		EventBus.getDefault().register(this);
		listview = (PullToRefreshListView) getView(R.id.listview);
		listview.setOnRefreshListener(pullLister);
		listview.setOnItemClickListener(itemClick);
		adapter = new PatientAdapter(context, null);
		listview.setAdapter(adapter);
		setContentView(listview).showLoading();
		loadData(false, 1);
	}

	@Override
	public int getLayout() {
		return R.layout.fm_patient;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onEventMainThread(String action) {
		if ("ZHUAN_ZHEN".equals(action)) {
			listview.setRefreshing(true);
		}
	}

	@Subscribe
	public void onEventMainThread(EventChuzhenChangeBean bean) {
		// Only events for this fragment's own category refresh it, so sibling fragments for other
		// types stay untouched.
		if (type.equals(bean.type)) {
			listview.setRefreshing(true);
		}
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> pullLister = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(true, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(true, currentPage);
		}
	};

	// 跳到诊断详情的条目点击监听
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Converts list position to adapter index; with one header, tapping position 1 gives
			// index 0, and taps on the header give a negative index and are ignored.
			position -= ((ListView) listview.getRefreshableView()).getHeaderViewsCount();
			if (adapter == null || position < 0 || position >= adapter.getCount())
				return;

			PatientBean.Patient item = (PatientBean.Patient) adapter.getItem(position);

			Intent intent = new Intent(context, ZhenDuanDetailsUI.class);
			intent.putExtra("DIAGNOSE_ID", item.getId());
			intent.putExtra("ZHENDUAN_TYPE", typeStr);
			startActivity(intent);

		}
	};

	private void loadData(final boolean isPull, final int page) {
		Map<String, Object> map = new HashMap<>();
		map.put("doctorId", MyApplication.curUser.getId());
		map.put("type", type);
		map.put("pageSize", PAGE_SIZE);
		map.put("pageNumber", page);
		context.postHttpRequest("http://api.example/xietong/api/diagnose/list.json", map, new HttpCallBack() {
			@Override
			public void result(boolean success, String result) {
				Log.i(context.TAG, "(1初诊问诊，2会诊初诊，3复诊，4转诊)患者类型：" + type);
				PatientBean bean = JsonUtil.getBean(result, PatientBean.class);
				// The content view is shown for both outcomes so the hint inside the list can
				// appear.
				showContentView();
				if (success && bean != null && bean.httpCheck()) {
					listview.onRefreshComplete(1 == page, true);
					// For example, with totalPage 3 a successful page 1 sets currentPage to 2 and
					// enables pull up, while page 3 turns pull up off and leaves currentPage as it
					// was.
					if (page < bean.totalPage) {
						currentPage = page + 1;
						listview.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					if (1 == page) {
						// Page 1 replaces all rows, and an empty or null page shows the hint with
						// a null message.
						adapter.resetNotify(bean.getObject());
						if (bean.getObject() == null || bean.getObject().size() == 0) {
							showMessageHint(null, listview.getRefreshableView());
						} else {
							hideMessageHint(listview.getRefreshableView());
						}
					} else {
						// Later pages are appended to the rows already shown.
						adapter.addNotify(bean.getObject());
					}
				} else {
					String failureMsg = context.getFailureMsg(result, bean, "加载失败，请稍后再试!");
					listview.onRefreshComplete(1 == page, false);
					// Pull failures, including refreshes started by events, keep the current rows;
					// only the first non-pull load shows the failure message.
					if (!isPull) {
						showMessageHint(failureMsg, listview.getRefreshableView());
					}
				}
			}
		});
	}
}
