/*
 * Lists coupons of one type, where "1", "2" or "3" also picks the empty-list text. setType with a
 * synergyId puts the fragment in fetch mode: initViews shows loading and POSTs doctorId, synergyId
 * and type. setType with a list shows that list without any request. One of the two must be called
 * before initViews. Responses replace the adapter data and show or hide the message hint from
 * LoadingFm.
 */
package cn.melbelia.fragment;

import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.MyDiscountAdapter;
import cn.melbelia.bean.DiscountBean;
import cn.melbelia.bean.DiscountBean.Discount;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDiscountFm extends LoadingFm {
	private PullToRefreshListView listview;
	/**
	 * Defaults to "1" when setType is never called. hintText then stays empty.
	 */
	private String discountType = "1";
	private String hintText = "";
	private List<Discount> discounts;
	/**
	 * true only when the synergyId variant of setType is used. It selects fetching here and is
	 * passed to the adapter.
	 */
	private boolean needEvent;
	private String synergyId;
	public MyDiscountFm setType(String type, String synergyId) {
		discountType = type;
		needEvent = true;
		this.synergyId = synergyId;
		// Any other type leaves hintText unchanged, which is initially empty.
		if ("1".equals(type)) {
			hintText = "没有可用的优惠券";
		} else if ("2".equals(type)) {
			hintText = "没有过期的优惠券";
		} else if ("3".equals(type)) {
			hintText = "没有已使用的优惠券";
		}
		return this;
	}
	
	public MyDiscountFm setType(String type, List<Discount> discounts) {
		discountType = type;
		needEvent = false;
		this.discounts = discounts;
		if ("1".equals(type)) {
			hintText = "没有可用的优惠券";
		} else if ("2".equals(type)) {
			hintText = "没有过期的优惠券";
		} else if ("3".equals(type)) {
			hintText = "没有已使用的优惠券";
		}
		return this;
	}
	private MyDiscountAdapter adapter;
	
	@Override
	public void initViews() {
		super.initViews();
		listview = (PullToRefreshListView) getView(R.id.listview);
		listview.setOnRefreshListener(refreshListener);
		// Pulling is disabled, so loading happens only in initViews unless the mode is changed.
		listview.setMode(Mode.DISABLED);
		// In fetch mode discounts is null and the adapter is filled later by resetNotify.
		adapter = new MyDiscountAdapter(context, discounts, needEvent, discountType);
		listview.setAdapter(adapter);
		if (needEvent) {
			setContentView(listview).showLoading();
			loadData(false);
		} else {
			// A null or empty given list gets a fixed hint rather than the per-type hintText.
			if (discounts == null || discounts.size() == 0) {
				showMessageHint("您没有可使用的优惠券", listview.getRefreshableView());
			}
		} 
			
	}
	private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(true);
		}
	};
	private void loadData(final boolean isPull) {
		Map<String, Object> map = new HashMap<>();
		map.put("doctorId", MyApplication.curUser.getId());
		map.put("synergyId", synergyId);
		map.put("type", discountType);
        context.postHttpRequest(
				"http://api.example/xietong/api/synergy/coupons.json",
                map, new HttpCallBack() {
                    @Override
                    public void result(boolean isSuccess, String result) {
						// Content is shown before the result is checked, so that a failure message
						// hint appears in the list area.
						if (!isPull)
							showContentView();
                        DiscountBean requestBean = JsonUtil.getBean(result,
                                DiscountBean.class);
                        if (!isSuccess || requestBean == null || !requestBean.httpCheck()) {
                        	if (isPull)
                        		listview.onRefreshComplete(false);
                        	else 
                        		showMessageHint(context.getFailureMsg(result, requestBean, null), listview.getRefreshableView());
                            return;
                        }
                        // This is called on the initial load as well, since the widget may have
                        // been refreshing either way.
                        listview.onRefreshComplete(true);
                        adapter.resetNotify(requestBean.object);
                        // Example: type "2" with an empty object list shows type 2's hint, while a
                        // non-empty list removes any earlier hint.
                        if (requestBean.object == null || requestBean.object.size() == 0) {
                        	showMessageHint(hintText, listview.getRefreshableView());
                        } else {
                        	hideMessageHint(listview.getRefreshableView());
                        }
                    }
                });
    }
	
	@Override
	public int getLayout() {
		return R.layout.fm_my_discount;
	}
	
}
