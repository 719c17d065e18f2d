/*
 * Shows the hot posts of the board whose id the host BBSDetailsUI holds, in a pull-to-refresh list
 * fetched ten at a time. initViews wires the list and adapter, then starts the first load. Pulling
 * down reloads page 1, and pulling up requests currentPage, which only a successful response moves
 * forward. The response callback sets the list mode according to whether more pages remain, and it
 * either replaces or appends the adapter data.
 */
package cn.melbelia.fragment;

import android.widget.ListView;

import cn.melbelia.adapter.FmBBSNewsAdapter;
import cn.melbelia.bean.PostListBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BBSDetailsUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

// 动态-热门
public class BBSHotsFm extends LoadingFm {
	/**
	 * Next page for pull-up to request; it advances only when a response reports more pages.
	 */
	private int currentPage = 1;
	/**
	 * Sent to the server as a string, not a number.
	 */
	private final String PAGE_SIZE = "10";
	private FmBBSNewsAdapter adapter;
	// 刷新控件
	private PullToRefreshListView listview;

	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// isPull is true, so a failure here only ends the refresh and shows no hint.
			loadData(true, true, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(true, false, currentPage);
		}
	};

	@Override
	public int getLayout() {
		return R.layout.fm_bbs_news;
	}

	@Override
	public void initViews() {
		super.initViews();

		listview = (PullToRefreshListView) getView(R.id.listview);
		listview.setOnRefreshListener(refreshListener);

		adapter = new FmBBSNewsAdapter(context);
		listview.setAdapter(adapter);

		setContentView(listview).showLoading();
		// The initial load is not a pull, so a failure shows the message hint over the list.
		loadData(false, true, 1);
	}

	/**
	 * 加载热门帖子
	 *
	 * @param isPull 是否由下拉/上拉触发，是则失败时不显示提示
	 * @param refresh 是否重置列表，否则追加数据
	 * @param page 页码
	 */
	private void loadData(final boolean isPull, final boolean refresh,
			final int page) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Casts the host activity to BBSDetailsUI; any other host fails here.
		param.put("bbsId", ((BBSDetailsUI) context).bbsId);
		param.put("pageNumber", page);
		param.put("pageSize", PAGE_SIZE);
		context.postHttpRequest("http://doctor-app.example/xietong/api/bbs/post/hot.json", param,
				new HttpCallBack() {

					@Override
					public void result(boolean isSuccess, String result) {
						PostListBean bean = JsonUtil.getBean(result,
								PostListBean.class);
						// Leaves the loading state whether or not the request succeeded.
						showContentView();
						if (isSuccess && bean != null && bean.httpCheck()) {
							// 刷新成功，切换刷新模式
							listview.onRefreshComplete(refresh, true);
							// Example: page 1 with totalPage 3 sets currentPage to 2 and enables
							// pull-up; page 3 of 3 leaves only pull-down.
							if (page < bean.totalPage) {
								currentPage = page + 1;
								listview.setMode(Mode.BOTH);
							} else {
								listview.setMode(Mode.PULL_FROM_START);
							}
							if (refresh) {
								adapter.resetNotify(bean.getObject());
								// A refresh that returns no posts shows the empty hint instead of
								// a blank list.
								if (bean.getObject() == null
										|| bean.getObject().size() == 0) {
									showMessageHint(null, listview
											.getRefreshableView());
								} else {
									hideMessageHint(listview
											.getRefreshableView());
								}
							} else {
								// Appending keeps whatever hint state the last refresh left.
								adapter.addNotify(bean.getObject());
							}
						} else {
							String msg = context.getFailureMsg(result, bean,null);
							listview.onRefreshComplete(refresh, false);
							// Pull failures only end the refresh animation, so any existing list
							// content stays visible.
							if (!isPull) {
								showMessageHint(msg, listview
										.getRefreshableView());
							}
						}
					}
				});
	}
}
