/*
 * Shows the groups of one type for a post in a pull-to-refresh list and loads them from the server
 * the first time the tab is selected. setType must run before initViews, because the post info
 * goes to the adapter and the type goes into every request. The first load shows the loading view
 * and goes through onTabSelected; later loads come from pull-down. The isLoading and isSuccess
 * flags are shared with the HTTP callback so that selecting the tab again neither starts a second
 * request nor reloads after a success.
 */
package cn.melbelia.fragment;

import android.support.design.widget.TabLayout;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.TranspondGroupAdapter;
import cn.melbelia.bean.GroupsBean;
import cn.melbelia.bean.PostDetailsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class TranspondGroupFm extends LoadingFm implements TabLayout.OnTabSelectedListener {
    private PullToRefreshListView listview;
    private PostDetailsBean.PostInfo info;
    private String type;
    private boolean isLoading, isSuccess;
    private TranspondGroupAdapter adapter;

    /**
     * Returns this so the call can be chained right after the fragment is constructed.
     */
    public TranspondGroupFm setType(PostDetailsBean.PostInfo info, String type) {
        this.info = info;
        this.type = type;
        return this;
    }

    @Override
    public void initViews() {
        super.initViews();
        listview = (PullToRefreshListView) getView(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        adapter = new TranspondGroupAdapter(context, info);
        listview.setAdapter(adapter);
        setContentView(listview);
        // Passing null starts the first load; the tab argument is never read.
        onTabSelected(null);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // After a failure isSuccess stays false, so selecting the tab again retries the load.
        if (isLoading || isSuccess) {
            return;
        }
        showLoading();
        loadData(false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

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
        isLoading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("type", type);
        context.postHttpRequest("https://api.doctorapp.example/xietong/api/im/chat/groups.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String json) {
                isLoading = false;
                // Only the first load swaps the loading view for the list, and pull-down is
                // enabled only from that point on.
                if (!isPull) {
                    showContentView();
                    listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                GroupsBean bean = JsonUtil.getBean(json, GroupsBean.class);
                // A body that fails to parse, or fails httpCheck, counts as a failure even when
                // the transport reports success.
                if (success && bean != null && bean.httpCheck()) {
                    isSuccess = true;
                    listview.onRefreshComplete(true);
                    adapter.resetNotify(bean.object);
                    if (bean.object == null || bean.object.size() == 0) {
                        // An empty or null group list still counts as success, so the tab is not
                        // loaded again and shows an empty-category hint.
                        showMessageHint("该分类没有群组", (ListView) listview.getRefreshableView());
                    } else {
                        hideMessageHint((ListView) listview.getRefreshableView());
                    }
                } else {
                    // A failed pull only ends the refresh and leaves the old rows in place; a
                    // failed first load shows the failure text as a hint instead.
                    if (isPull) {
                        listview.onRefreshComplete(false);
                    } else {
                        showMessageHint(context.getFailureMsg(json, bean, "获取群组失败"), (ListView) listview.getRefreshableView());
                    }
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.fm_loading_pulllist;
    }
}
