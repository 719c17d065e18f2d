/*
 * Shows the current doctor's paginated list of consultation patients, fetched by posting the
 * doctor id, type "2", page size and page number. initViews wires the pull listener and item
 * click, registers for events and loads page 1, and onDestroyView unregisters. Pull-down reloads
 * page 1, while pull-up asks for currentPage, which the response callback moves forward only when
 * more pages remain. A first-page result replaces the adapter contents and later pages are
 * appended. A change event for the same type puts the list into its refreshing state to start a
 * reload.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.PatientHuiZhenAdapter;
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

/**
 * 会诊病人列表
 */
public class Fm_Patient_HuiZhen extends LoadingFm {
    private PullToRefreshListView listview;
    private PatientHuiZhenAdapter adapter;
    /**
     * (1初诊问诊，2会诊初诊，3复诊，4转诊)
     */
    private String type = "2";
    /**
     * 中文类型字段
     */
    private String typeStr = "会诊";
    //分页所需字段
    private final int PAGE_SIZE = 10;
    /**
     * Page that the next pull-up requests; it stays at 1 until a successful response shows more
     * pages, e.g. after page 2 of totalPage 3 it becomes 3.
     */
    private int currentPage = 1;

    @Override
    public int getLayout() {
        return R.layout.fm_patient;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Paired with the unregister in onDestroyView, so events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().register(this);
        listview = (PullToRefreshListView) getView(R.id.listview);
        listview.setOnRefreshListener(pullLister);
        listview.setOnItemClickListener(itemClick);
        adapter = new PatientHuiZhenAdapter(context);
        listview.setAdapter(adapter);
        setContentView(listview).showLoading();
        // Not a pull, so a failure here shows the error hint over the list instead of being
        // dropped silently.
        loadData(false, 1);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventMainThread(EventChuzhenChangeBean bean) {
        // Only events carrying this fragment's own type "2" trigger a refresh; other types are
        // ignored.
        if (type.equals(bean.type)) {
            listview.setRefreshing(true);
        }
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            //adapter里没有头部，而listview有头部，所以adapter里的position要减去头部数量
            position = position - ((ListView) listview.getRefreshableView()).getHeaderViewsCount();

            PatientBean.Patient bean = (PatientBean.Patient) adapter.getItem(position);
            Intent it = new Intent(context, ZhenDuanDetailsUI.class);
            it.putExtra("DIAGNOSE_ID", bean.getId());
            it.putExtra("ZHENDUAN_TYPE", typeStr);// 会诊
            startActivity(it);
        }
    };


    private PullToRefreshBase.OnRefreshListener2<ListView> pullLister = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(true, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up is only offered while the mode is BOTH, which the callback sets only when
            // page is below totalPage.
            loadData(true, currentPage);
        }
    };


    /**
     * 加载数据的方法
     */
    private void loadData(final boolean isPull, final int page) {
        // 获取列表数据
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("doctorId", MyApplication.curUser.getId());// 医生的Id
        map.put("type", type);// (1初诊问诊，2会诊初诊，3复诊，4转诊)患者类型
        map.put("pageSize", PAGE_SIZE);
        map.put("pageNumber", page);
        context.postHttpRequest("https://backend.example/xietong/api/diagnose/list.json", map, new HttpCallBack() {

            @Override
            public void result(boolean success, String json) {
                Log.i(context.TAG, "(1初诊问诊，2会诊初诊，3复诊，4转诊)患者类型：" + type);
                // Runs for every response, success or failure, so the loading view never stays up.
                showContentView();
                PatientBean bean = JsonUtil.getBean(json, PatientBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    listview.onRefreshComplete(page == 1, true);
                    // With totalPage 3, page 3 switches to pull-down only and leaves currentPage
                    // unchanged.
                    if (page < bean.totalPage) {
                        //还有下一页可以刷
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                        currentPage = page + 1;
                    } else {
                        //到了最后一页，不可以刷
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (1 == page) {
                        // A first page replaces the whole list, so a pull-down refresh drops
                        // earlier appended pages.
                        adapter.resetNotify(bean.getObject());
                        if (bean.getObject() == null || bean.getObject().size() == 0) {
                            showMessageHint(null, listview.getRefreshableView());
                        } else {
                            hideMessageHint(listview.getRefreshableView());
                        }
                    } else {
                        adapter.addNotify(bean.getObject());
                    }
                } else {
                    listview.onRefreshComplete(page == 1, false);
                    String errorMsg = context.getFailureMsg(json, bean, null);
                    // Failed pulls show no hint and keep the list already on screen.
                    if (!isPull) {
                        showMessageHint(errorMsg, listview.getRefreshableView());
                    }
                }
            }
        });
    }
}
