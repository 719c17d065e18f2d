/*
 * Fetches the current user's team members for one type and shows them in a pull-down list. A
 * header shows the member count and holds a button that opens MyTeamAddUI. setType must run before
 * initViews and needs MyApplication.curUser to build the header and action-bar titles. Type "1"
 * loads in initViews, and other types wait for onTabSelected. The isLoading and isSuccess flags
 * keep tab selection from sending duplicate or repeat loads. ButterKnife binding and EventBus
 * registration made in initViews are released in onDestroyView.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.MyTeamAdapter;
import cn.melbelia.bean.MyTeamBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.MyTeamAddUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Team list for one type, loaded when its tab is first selected. After one successful load, tab
 * selection never reloads it; only pull-down and the "TEAM_ADD" event do.
 */
public class MyTeamFm extends LoadingFm implements OnTabSelectedListener {
	private Unbinder unBinder;
	@BindView(R.id.listview)
	PullToRefreshListView listview;
	private String type;
	/**
	 * Set on the first successful load and never reset here. A failed load leaves it false, so the
	 * next tab selection retries.
	 */
	private boolean isSuccess;
	/**
	 * true from the start of loadData until its callback, so a tab selection during a request is
	 * ignored.
	 */
	private boolean isLoading;
	private String typeTitle;
	private View headerView;
	private MyTeamAdapter adapter;
	private String title;
	/**
	 * Example: type "3" sets typeTitle to the area, two spaces, the department and "  共", and sets
	 * title to the area alone. Types other than 2, 3 and 4 keep the hospital plus department form.
	 */
	public MyTeamFm setType(String type) {
		this.type = type;
		String hospital = MyApplication.curUser.getHospitalName();
		String depart = MyApplication.curUser.getDepartmentName();
		String area = MyApplication.curUser.getAreaName();
		typeTitle = String.format("%s  %s  共", hospital, depart);
		title = String.format("%s  %s", hospital, depart);
		if ("2".equals(type)){
			typeTitle = String.format("%s  共", hospital);
			title = String.format("%s", hospital);
		} else if ("3".equals(type)) {
			typeTitle = String.format("%s  %s  共", area, depart);
			title = area;
		} else if ("4".equals(type)) {
			typeTitle = String.format("协同联盟  %s  共", depart);
			title = "协同联盟";
		}
		return this;
	}
	
	@Override
	public void initViews() {
		super.initViews();
		// listview stays null until this binding, so every listview use must come after it.
		unBinder = ButterKnife.bind(this, view);
		EventBus.getDefault().register(this);
		// Pull-down only, which matches the empty onPullUpToRefresh below.
		listview.setMode(Mode.PULL_FROM_START);
		listview.setPullToRefreshOverScrollEnabled(true);
		listview.setOnRefreshListener(pullListener);
		adapter = new MyTeamAdapter(context, null);
		listview.setAdapter(adapter);
		if ("1".equals(type)) {
			// The first type loads at once. onTabSelected ignores its argument, so null is
			// accepted.
			onTabSelected(null);
		}
	}
	
	@Override
	public void onDestroyView() {
		unBinder.unbind();
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Subscribe
	public void onEventMainThread(String action) {
		if ("TEAM_ADD".equals(action)) {
			// A "TEAM_ADD" event starts a refresh through the list widget, which reloads even
			// after isSuccess is set.
			listview.setRefreshing(true);
		}
	}
	private OnRefreshListener2<ListView> pullListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadData(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};
	
	private void loadData(final boolean isPull) {
		// This is set before the request is sent, so that onTabSelected cannot start a second
		// request meanwhile.
		isLoading = true;
		Map<String, Object> map = new HashMap<>();
		map.put("doctorId", MyApplication.curUser.getId());
		map.put("type", type);
        context.postHttpRequest(
				"http://api.example/xietong/api/team/list.json",
                map, new HttpCallBack() {
                    @Override
                    public void result(boolean isSuccess, String result) {
                    	isLoading = false;
                    	// Content is revealed even on failure, so that the failure hint from
                    	// getFailureMsg shows in place of the list.
                    	showContentView();
                        MyTeamBean requestBean = JsonUtil.getBean(result,
                                MyTeamBean.class);
                        if (!isSuccess || requestBean == null || !requestBean.httpCheck()) {
                        	// On a failed pull the old list and header stay as they were.
                        	if (isPull) {
                        		listview.onRefreshComplete(false);
                        	} else {
                        		showMessageHint(context.getFailureMsg(result, requestBean, null), listview.getRefreshableView());
                        	}
                            return;
                        }
                        // The field is qualified because the callback's isSuccess parameter
                        // shadows it.
                        MyTeamFm.this.isSuccess = true;
                        listview.onRefreshComplete(true);
                        hideMessageHint(listview.getRefreshableView());
                        // The header is added once. Its count is set on every successful load.
                        // Example: 5 members gives typeTitle + "5人".
                        if (headerView == null) {
                        	headerView = LayoutInflater.from(context).inflate(R.layout.header_my_team, null);
                        	headerView.findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), MyTeamAddUI.class);
									intent.putExtra("TYPE", type);
									intent.putExtra("TITLE_ACTIONBAR", title);
									startActivity(intent);
								}
							});
                        	listview.getRefreshableView().addHeaderView(headerView);
                        }
                        ((TextView) headerView.findViewById(R.id.tvHint)).setText(typeTitle+requestBean.object.size()+"人");
                        // The new list replaces the old one, and the header count above was
                        // computed from the same list.
                        adapter.resetNotify(requestBean.object);
                    }
                });
    }

	@Override
	public int getLayout() {
		return R.layout.fm_my_team;
	}

	@Override
	public void onTabSelected(Tab tab) {
		// A tab selection loads only when no request is running and no load has succeeded yet.
		if (isLoading || isSuccess)
			return;
		setContentView(listview).showLoading();
		loadData(false);
	}

	@Override
	public void onTabUnselected(Tab tab) {
	}

	@Override
	public void onTabReselected(Tab tab) {
	}

	
}
