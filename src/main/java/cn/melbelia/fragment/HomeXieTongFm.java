/*
 * Loads a paged list of synergy entries for the current user by POSTing doctorId, pageNumber and
 * pageSize, and shows them in a pull-to-refresh list. initViews shows the loading panel and
 * requests page 1. After that, pull-down reloads page 1 and replaces the adapter data, while
 * pull-up requests currentPage and appends to it. Each successful response compares the requested
 * page with totalPage to decide whether pull-up stays enabled. An "EVENT_ZONGJIE" bus event or a
 * successful payment starts a refresh through the list widget. Both listeners are registered in
 * initViews and removed in onDestroy.
 */
package cn.melbelia.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.HomeXieTongAdapter;
import cn.melbelia.bean.HomeXieTongBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.PayManager;
import cn.melbelia.manager.PayManager.PayMethod;
import cn.melbelia.manager.PayManager.PayResultListener;
import cn.melbelia.ui.XieTongPostUI2;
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

public class HomeXieTongFm extends LoadingFm {
	/**
	 * Sent as pageSize on every request, so each page holds at most this many entries.
	 */
	private final int PAGE_SIZE = 10;
	private PullToRefreshListView listview;
	/**
	 * The next page to request on pull-up. It only advances after a successful page that is not
	 * the last. Example: with totalPage 3, loading page 1 sets it to 2.
	 */
	private int currentPage = 1;
	private HomeXieTongAdapter adapter;

	@Override
	public void initViews() {
		super.initViews();
		showTitle(true, "协同");
		showRightText(true, "发布");
		// Paired with unregister in onDestroy; without it the bus would keep delivering events to
		// a destroyed fragment.
		EventBus.getDefault().register(this);
		PayManager.addListener(payListener);
		listview = (PullToRefreshListView) getView(R.id.listview);
		View view = LayoutInflater.from(context).inflate(R.layout.foot_divide,
				null);

		// The footer is added before setAdapter, the order that older ListView versions require
		// for footer views.
		listview.getRefreshableView().addFooterView(view);
		listview.setOnRefreshListener(refreshListener);
		adapter = new HomeXieTongAdapter(context);
		listview.setAdapter(adapter);
		setContentView(listview).showLoading();
		// The initial load, not from a pull (isPull false): page 1, replacing any data.
		getXieTong(false, true, 1);
	}
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		PayManager.removeListener(payListener);
		super.onDestroy();
	}

	@Subscribe
	public void onEventMainThread(String str) {
		// Only this exact string triggers a refresh; other String events are ignored.
		if ("EVENT_ZONGJIE".equals(str)) {
			listview.setRefreshing(true);
		}
	}
	
	@Override
	public void rightClick(View v) {
		context.openUI(XieTongPostUI2.class);
	}
	
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getXieTong(true, true, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getXieTong(true, false, currentPage);
		}
	};
	
	/**
	 * isPull tells a widget-driven request from the initial load, refresh chooses replace over
	 * append, and page is the page number sent.
	 */
	private void getXieTong(final boolean isPull, final boolean refresh, final int page) {
		Map<String, Object> map = new HashMap<>();
		map.put("doctorId", MyApplication.curUser.getId());
		map.put("pageNumber", page);
		map.put("pageSize", PAGE_SIZE);

        context.postHttpRequest(
                "http://api.example/xietong/api/synergy/list.json",
                map, new HttpCallBack() {
                    @Override
                    public void result(boolean isSuccess, String result) {
                        HomeXieTongBean requestBean = JsonUtil.getBean(result, HomeXieTongBean.class);
                        // A failed request, unparsable JSON or a failed httpCheck all end the
                        // refresh as failed and leave the adapter data unchanged.
                        if (!isSuccess || requestBean == null || !requestBean.httpCheck()) {
							initListView(isPull, refresh, false);
                            return;
                        }
						// This runs before the mode check below because the initial-load path
						// resets the mode to PULL_FROM_START, which the check may then widen to
						// BOTH.
						initListView(isPull, refresh, true);
						// Example: with totalPage 3, page 2 enables pull-up and sets currentPage
						// to 3, and page 3 limits the list to pull-down. With totalPage 0, page 1
						// also limits it to pull-down.
						if (page < requestBean.totalPage){
							currentPage = page + 1;
							listview.setMode(Mode.BOTH);
						} else {
							listview.setMode(Mode.PULL_FROM_START);
						}
						if (refresh){
							adapter.resetNotify(requestBean.object);
						} else {
							adapter.addNotify(requestBean.object);
						}
                    }
                });
    }
	
	private void initListView(boolean isPull, boolean refresh, boolean success) {
		// The initial load has no refresh indicator to stop, so it reveals the content instead.
		// Pull requests instead end the indicator, passing the success flag for pull-down.
		if (!isPull) {
			showContentView();
			listview.setMode(Mode.PULL_FROM_START);
		} else {
			if (refresh)
				listview.onRefreshComplete(success);
			else
				listview.onRefreshComplete();
		}
	}
	
	private PayResultListener payListener = new PayResultListener() {
		@Override
		public void paying(String type) {
		}
		@Override
		public void payResult(boolean success, PayMethod method, String failureReason) {
			// Only successful payments reload the list; the paying and cancel callbacks do
			// nothing.
			if (success)
				listview.setRefreshing(true);
		}
		@Override
		public void payCancel() {
		}
	};

	@Override
	public int getLayout() {
		return R.layout.fm_home_xietong;
	}
}
