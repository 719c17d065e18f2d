/*
 * Shows the current doctor's case data as a single unpaged set, with a header that opens case
 * creation and pull-down refresh only. initViews only builds the list and registers with EventBus;
 * data is loaded when the tab is selected or when an EventCase event starts a refresh. Each
 * successful response saves the case's last time in preferences under a key tied to the user id,
 * and then hands the case to the adapter.
 */
package cn.melbelia.fragment;

import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.CaseMeAdapter;
import cn.melbelia.bean.CaseMeBean;
import cn.melbelia.bean.EventCase;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.CaseCreateUI;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CaseMeFm extends LoadingFm implements TabLayout.OnTabSelectedListener {

    /**
     * isLoading blocks tab loads while a request runs; isSuccess blocks them for good after the
     * first success.
     */
    private boolean isLoading;
    private boolean isSuccess;

    private PullToRefreshListView listview;
    private CaseMeAdapter         adapter;

    private PullToRefreshBase.OnRefreshListener<ListView> pullListener
            = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Every pull reloads the whole set, since the request has no page parameter.
            loadData(true);
        }
    };

    @Override
    public int getLayout() {
        return R.layout.fm_loading_pulllist;
    }

    @Override
    public void initViews() {
        super.initViews();
        EventBus.getDefault().register(this);

        listview =(PullToRefreshListView) getView(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        View header=LayoutInflater.from(context)
                .inflate(R.layout.header_case_fm,null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.openUI(CaseCreateUI.class);
            }
        });
        listview.getRefreshableView().addHeaderView(header);

        adapter = new CaseMeAdapter(context);
        listview.setAdapter(adapter);
        setContentView(listview);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventMainThread(EventCase bean) {
        // Any EventCase, whatever its content, starts a refresh that runs through pullListener.
        listview.setRefreshing(true);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // After a failed load, selecting the tab again retries with the loading view.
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

    private void loadData(final boolean isPull) {
        isLoading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());

        context.postHttpRequest("http://app.example/xietong/api/home/synergy/datas.json", map, new HttpCallBack() {
            @Override
            public void result(boolean status, String body) {
                isLoading = false;
                // Set again on every response so pull-up loading stays off.
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                showContentView();

                CaseMeBean bean = JsonUtil.getBean(body, CaseMeBean.class);
                if (status && bean != null && bean.httpCheck()) {

                    // Example: user id 42 stores the value under "CASE_LAST_TIME42", so each user
                    // keeps a separate time on a shared device.
                    if (bean.object != null) {
                        // 按用户保存最近一次案例时间
                        String key = "CASE_LAST_TIME" + MyApplication.curUser.getId();
                        PreferenceUtils.setPrefString(context, key, bean.object
                                .lastTime);
                    }
                    isSuccess = true;
                    hideMessageHint((ListView) listview.getRefreshableView());
                    listview.onRefreshComplete(true);

                    // setCase is also called when the object is null; the adapter decides what to
                    // show for that case.
                    adapter.setCase(bean.object);
                    adapter.notifyDataSetChanged();
                } else {
                    // Pull failures only end the refresh animation; a failed tab load shows the
                    // message over the list.
                    if (isPull) {
                        listview.onRefreshComplete(false);
                    } else {
                        showMessageHint(
                                context.getFailureMsg(body, bean, null),
                                (ListView) listview.getRefreshableView()
                        );
                    }
                }
            }
        });
    }
}
