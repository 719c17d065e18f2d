/*
 * Shows a paged list of teachers with a search header that opens SearchUI in teacher mode. It uses
 * the same pull-down reload and pull-up append scheme as the favorites list. Tab selection can
 * arrive before initViews has built the views, so onTabSelected then only records isSelect, and
 * initViews replays it once isInit is set. isLoading and isSuccess block reloads while a request
 * runs or after one succeeded; pull refreshes bypass both guards.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.FmTrainingTeacherAdapter;
import cn.melbelia.bean.TrainingTeacherBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.SearchUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 名师界面
 */
public class TrainingTeacherFm extends LoadingFm implements TabLayout.OnTabSelectedListener {

    private PullToRefreshListView listview;
    private FmTrainingTeacherAdapter adapter;
    private boolean isInit = false;         //页面是否初始化完成
    private boolean isSelect = false;       //当前tab是否被选中
    private boolean isLoading = false;      //网络请求是否还在进行中
    private boolean isSuccess = false;      //网络请求是否加载成功过
    /**
     * Only pull up reads it, and pull up stays disabled until a response with hasNext sets it to
     * pageNumber + 1.
     */
    private int currentPage = 1;            //当前页码

    @Override
    public int getLayout() {
        return R.layout.fm_loading_pulllist;
    }

    @Override
    public void initViews() {
        super.initViews();
        listview = (PullToRefreshListView) getView(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        View header = LayoutInflater.from(context).inflate(R.layout.header_search, null);
        header.findViewById(R.id.search).setOnClickListener(searchListener);
        listview.getRefreshableView().addHeaderView(header);
        adapter = new FmTrainingTeacherAdapter(context);
        listview.setAdapter(adapter);
        setContentView(listview);
        // Must be set before the replay below, or onTabSelected would return at its !isInit check
        // and nothing would load.
        isInit = true;
        if (isSelect) {
            // Replays a selection that arrived before the views existed, passing null since the
            // tab is not read.
            onTabSelected(null);
        }
    }

    //点击搜索栏
    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SearchUI.class);
            intent.putExtra(SearchUI.TYPE, SearchUI.TYPE_TEACHER);
            startActivity(intent);
        }
    };

    //下拉刷新
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(true, true, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(true, false, currentPage);
        }
    };

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Recorded before the guard so a selection made before initViews is remembered for the
        // replay there.
        isSelect = true;
        if(isLoading || isSuccess || !isInit) {
            return;
        }
        showLoading();
        loadData(false,true,1);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Clearing it means that if the tab was left before the views were ready, initViews will
        // not start a load.
        isSelect = false;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void loadData(final boolean isPull, final boolean isRefresh, final int pageNumber) {
        isLoading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("pageNumber", pageNumber);
        context.postHttpRequest("http://api.example/xietong/api/training/famousteacher/list.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String data) {
                isLoading = false;
                // Pull requests leave the current content visible; only the initial load leaves
                // the loading state here.
                if(!isPull){
                    showContentView();
                }
                TrainingTeacherBean bean = JsonUtil.getBean(data, TrainingTeacherBean.class);
                if(isSuccess && bean != null && bean.httpCheck()) {
                    TrainingTeacherFm.this.isSuccess = true;
                    listview.onRefreshComplete(isRefresh, true);
                    // Example: page 1 with hasNext(1) true sets currentPage to 2 and enables pull
                    // up via BOTH; a later page without a next page switches back to
                    // PULL_FROM_START.
                    if(bean.hasNext(pageNumber)) {
                        currentPage = pageNumber + 1;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    }else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if(isRefresh) {
                        adapter.resetNotify(bean.object);
                        if(bean.object == null || bean.object.size() == 0) {
                            // Shown only when a refresh returns no rows; appended empty pages
                            // leave the list and hint unchanged.
                            showMessageHint("没有搜索到专家", (ListView) listview.getRefreshableView());
                        } else {
                            hideMessageHint((ListView) listview.getRefreshableView());
                        }
                    } else {
                        adapter.addNotify(bean.object);
                    }
                } else {
                    if(isPull) {
                        // A failed pull ends the refresh with the single-argument
                        // onRefreshComplete and keeps the rows; a failed initial load shows the
                        // failure text in the list.
                        listview.onRefreshComplete(false);
                    } else {
                        showMessageHint(context.getFailureMsg(data, bean, null), (ListView) listview.getRefreshableView());
                    }
                }
            }
        });
    }

}
