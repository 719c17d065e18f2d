/*
 * Shows one synergy consultation: a list header built from the case details and, below it, a paged
 * list of reviews. A full load starts with the detail request. When it succeeds, the details are
 * stored on the host activity, the header is rebuilt and review page 1 is fetched; pull-up then
 * fetches the next page tracked in currentPage. Pull-down, and two string events on EventBus,
 * restart the whole chain. The header and the review adapter are created once and reused, and the
 * action buttons depend on the case status.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.GridImageAdapter;
import cn.melbelia.adapter.ZhenDuanCommentsAdapter;
import cn.melbelia.bean.ZhenDuanDetailsBean;
import cn.melbelia.bean.ZhenDuanReViewsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.HuiZhenZongJieUI;
import cn.melbelia.ui.HuiZhenZongJieUI2;
import cn.melbelia.ui.ReviewsUI;
import cn.melbelia.ui.XietongDetailsUI;
import cn.melbelia.utils.DisplayUtil;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class XietongHuiZhenFm extends LoadingFm {
    private XietongDetailsUI detailsUI;

    private PullToRefreshListView listview;
    private ZhenDuanCommentsAdapter adapter;
    private GridImageAdapter gridAdapter;
    private ZhenDuanDetailsBean.ZhenDuanInfo detailsInfo;
    private ViewGroup headerView;

    /**
     * Next page to ask for on pull-up; it moves forward only after a page loads and more pages
     * remain.
     */
    private int currentPage = 1;
    private final int PAGE_SIZE = 10;

    /**
     * The empty public constructor lets Android recreate the fragment.
     */
    public XietongHuiZhenFm() {
    }

    @Override
    public void initViews() {
        super.initViews();
        // Registration here is paired with unregister in onDestroyView, so each view lifetime has
        // exactly one subscription.
        EventBus.getDefault().register(XietongHuiZhenFm.this);
        detailsUI = (XietongDetailsUI) context;

        listview = (PullToRefreshListView) getView(R.id.listview);
        View contentView = getView(R.id.contentLayout);
        listview.setOnRefreshListener(refreshListener);
        setContentView(contentView).showLoading();
        loadData(false, false);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With no comment rows only the header can scroll, so pull-down is allowed only
                // while the header sits at the very top, and pulling is disabled otherwise.
                if (scrollState == SCROLL_STATE_IDLE && adapter != null && adapter.getCount() == 0 && headerView != null) {
                    if (headerView.getTop() == 0) {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventMainThread(String event) {
        // Either event puts the list into the refreshing state, which should reach
        // onPullDownToRefresh and reload the details and review page 1.
        if ("EVENT_ZHENDUAN_UPDATE".equals(event) ||
                "EVENT_ZONGJIE".equals(event)) {
            listview.setRefreshing(true);
        }
    }

    //下拉刷新
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down reloads the details, not only the reviews, because the header and the
            // host's info can change too.
            loadData(true, true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up is only possible in BOTH mode, which is set after a page loads while more
            // pages remain.
            getCommontList(true, currentPage);
        }
    };

    private void loadData(final boolean isPull, final boolean isRefresh) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("synergyId", detailsUI.synergyId);
        context.postHttpRequest("https://api.doctorapp.example/xietong/api/synergy/detail.json", map, new
                HttpCallBack() {
                    @Override
                    public void result(boolean success, String json) {
                        ZhenDuanDetailsBean bean = JsonUtil.getBean(json, ZhenDuanDetailsBean.class);
                        if (success && bean != null && bean.httpCheck()) {
                            refreshComplete(isPull, true, isRefresh, null);
                            detailsInfo = bean.getObject();
                            // The server fields checks and opinion are copied into examine and
                            // huizhenOpinion, which XietongDataFm reads through getExamine and
                            // getHuizhenOpinion.
                            detailsInfo.setExamine(detailsInfo.checks);
                            detailsInfo.setHuizhenOpinion(detailsInfo.opinion);
                            //更新详情数据
                            detailsUI.info = detailsInfo;
                            // The host's info is replaced before the data panel is told to redraw,
                            // so the panel sees the new details.
                            detailsUI.dataFmRefresh();
                            initListHeader();
                            // Reviews are requested only after the header exists, because
                            // initListHeader creates the adapter the reviews are written into.
                            getCommontList(isPull, 1);
                        } else {
                            // With a null bean a generic load-failed text is shown; otherwise the
                            // server's message is used.
                            refreshComplete(isPull, false, isRefresh, bean == null ? "加载失败" : bean.message);
                        }
                    }
                });
    }

    private void getCommontList(final boolean isPull, final int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("synergyId", detailsUI.synergyId);
        map.put("pageSize", PAGE_SIZE);
        map.put("pageNumber", page);
        detailsUI.postHttpRequest("https://api.doctorapp.example/xietong/api/synergy/reviews.json", map, new
                HttpCallBack() {
                    @Override
                    public void result(boolean success, String json) {
                        ZhenDuanReViewsBean bean = JsonUtil.getBean(json, ZhenDuanReViewsBean.class);
                        if (success && bean != null && bean.httpCheck()) {
                            // A page-1 result counts as a refresh, so a pull-down ends with a
                            // status, while a pull-up on a later page ends with the plain
                            // completion.
                            refreshComplete(isPull, true, page == 1, "加载成功");
                            // Example: with totalPage 3, page 1 sets currentPage to 2 and enables
                            // pull-up. Page 3 leaves currentPage unchanged and allows only
                            // pull-down.
                            if (page < bean.totalPage) {
                                currentPage = page + 1;
                                listview.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // Page 1 replaces the rows, so a reload does not duplicate earlier
                            // comments; later pages append.
                            if (page > 1) {
                                adapter.addNotify(bean.getObject());
                            } else {
                                adapter.resetNotify(bean.getObject());
                            }
                        } else {
                            refreshComplete(isPull, false, page == 1, bean == null ? "加载失败" : bean.message);
                        }
                    }
                });
    }

    private void initDoctors(ViewHolder baseHolder, List<ZhenDuanDetailsBean.Doctor> doctors) {
        LinearLayout llDoctors = (LinearLayout) baseHolder.getView(R.id.doctors);
        // With no recommended doctors the whole row is hidden.
        if (doctors == null || doctors.size() == 0) {
            llDoctors.setVisibility(View.GONE);
            return;
        }
        // The row is cleared first because every detail reload calls this again on the same
        // header.
        llDoctors.removeAllViews();
        llDoctors.setVisibility(View.VISIBLE);
        TextView tvTitle = new TextView(context);
        tvTitle.setText("推荐医生：");
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.blue));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        llDoctors.addView(tvTitle, titleParams);

        for (ZhenDuanDetailsBean.Doctor doctor : doctors) {
            ImageView view = new ImageView(context);
            // Each doctor gets a 25dp square avatar, 5dp to the right of the previous view and
            // vertically centred.
            int size = DisplayUtil.dp2px(context, 25);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = DisplayUtil.dp2px(context, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            llDoctors.addView(view, params);
            GlideUtils.loadAvatar(context, doctor.avatar, view);

        }
    }

    private void initListHeader() {
        if (detailsInfo == null) return;
        // On the first call headerView is still null; later calls pass the header built earlier,
        // so a refresh rebinds the same views.
        ViewHolder baseHolder = new ViewHolder(context, headerView, R.layout.header_xietong_huizhen, 0);
        // Sex code 0 maps to the undisclosed label and 1 to male; every other value, for example
        // 2, maps to female.
        String sex = detailsInfo.getSex() == 0 ? "保密" : (detailsInfo.getSex() == 1 ? "男性" : "女性");
        baseHolder.setText(R.id.tv_name, detailsInfo.getNickname());
        baseHolder.setText(R.id.otherText, detailsInfo.getHospital());
        baseHolder.setText(R.id.tv_sn, "会诊编号：" + detailsInfo.getSn());
        baseHolder.setText(R.id.tv_dia_time, detailsInfo.getCreateDate());

        baseHolder.setText(R.id.tvJiBen, "基本信息：" + sex);
        baseHolder.setText(R.id.tvShili, "视力：左" + detailsInfo.getShiliQingkL() + " 右" + detailsInfo.getShiliQingkR());
        baseHolder.setText(R.id.tvQuanshen, "全身病痛：" + detailsInfo.getQitabuchong());
        baseHolder.setText(R.id.tvHuanyan, "患眼：" + detailsInfo.getHuanyan());
        baseHolder.setText(R.id.tvFaBing, "发病时间：" + detailsInfo.getFabingshijian());
        baseHolder.setText(R.id.tvZhushu, "主诉：" + detailsInfo.getZhusu());

        TextView tvHuizhen = (TextView) baseHolder.getView(R.id.tvHuizhen);
        TextView tvZhuanke = (TextView) baseHolder.getView(R.id.tvZhuanke);
        setHtmlText(tvHuizhen, "会诊要求：", detailsInfo.getHuizhenyaoqiu());
        setHtmlText(tvZhuanke, "专科描述：", detailsInfo.getDescription());

        GridView myGrid = (GridView) baseHolder.getView(R.id.imageGrid);
        if (detailsInfo.getImages() != null && detailsInfo.getImages().size() > 0) {
            myGrid.setVisibility(View.VISIBLE);
            // The grid adapter is created on the first load that has images and only reset after
            // that.
            if (gridAdapter == null) {
                gridAdapter = new GridImageAdapter(context, detailsInfo.getImages());
                myGrid.setAdapter(gridAdapter);
            } else {
                gridAdapter.resetNotify(detailsInfo.getImages());
            }
        } else {
            myGrid.setVisibility(View.GONE);
        }
        GlideUtils.loadAvatar(context, detailsInfo.getAvatar(), (ImageView) baseHolder.getView(R.id.iv_avatar));
        initDoctors(baseHolder, detailsInfo.getDoctors());
        // The header is added and the comment adapter created only once, which keeps pull-down
        // from stacking a second header.
        if (headerView == null) {
            headerView = (ViewGroup) baseHolder.getConvertView();
            listview.getRefreshableView().addHeaderView(headerView);
            adapter = new ZhenDuanCommentsAdapter(detailsUI, null);
            listview.setAdapter(adapter);
        }
        initReviewsBtn();
    }

    private void setHtmlText(TextView textView, String title, String content) {
        textView.setText(TextUtils.concat(title, new HtmlText().getHtmlClickble(context, content)));
    }

    private void initReviewsBtn() {
        String status = detailsInfo.getStatus();
        // The button bar lives in the fragment layout, not in the header, so it is looked up with
        // getView.
        View view = getView(R.id.layout_reviews_btns);
        view.setVisibility(View.VISIBLE);
        // The fourth button slot is always hidden, whatever the status.
        getView(R.id.layout_btn4).setVisibility(View.GONE);

        TextView btn1 = (TextView) getView(R.id.btn1);
        TextView btn2 = (TextView) getView(R.id.btn2);
        TextView btn3 = (TextView) getView(R.id.btn3);
        // Only btn1 and btn2 get the listener, and btn3's slot is hidden whenever the bar is
        // visible.
        btn1.setOnClickListener(clickListener);
        btn2.setOnClickListener(clickListener);

        // 状态为2、3、4、10时隐藏按钮栏，否则显示评论和会诊总结
        if ("2".equals(status) || "3".equals(status) || "4".equals(status) || "10".equals(status)) {
            view.setVisibility(View.GONE);
        } else {
            getView(R.id.layout_btn3).setVisibility(View.GONE);
            btn1.setText("评论");
            btn2.setText("会诊总结");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The action is chosen by the button's label, so the labels set in initReviewsBtn must
            // match the case strings exactly.
            if (!(v instanceof TextView)) return;
            String text = ((TextView) v).getText().toString();
            Intent intent;
            switch (text) {
                case "会诊总结":
                    // The publisher of the case opens HuiZhenZongJieUI and everyone else opens
                    // HuiZhenZongJieUI2; both receive the same id, type and details extras.
                    if (detailsInfo.isPublishMan()) {
                        intent = new Intent(detailsUI, HuiZhenZongJieUI.class);
                        intent.putExtra("SYNERGY_ID", detailsUI.synergyId);
                        intent.putExtra("ZHENDUAN_TYPE", "ZHENDUAN_XIETONG");
                        intent.putExtra("ZHENDUAN_DETAILS", detailsInfo);
                        startActivity(intent);
                    } else {
                        intent = new Intent(detailsUI, HuiZhenZongJieUI2.class);
                        intent.putExtra("SYNERGY_ID", detailsUI.synergyId);
                        intent.putExtra("ZHENDUAN_TYPE", "ZHENDUAN_XIETONG");
                        intent.putExtra("ZHENDUAN_DETAILS", detailsInfo);
                        startActivity(intent);
                    }
                    break;
                case "评论":
                    //打开评论页面
                    intent = new Intent(detailsUI, ReviewsUI.class);
                    intent.putExtra("REVIEW_TYPE", "REVIEW_SYNERGY");
                    intent.putExtra("SYNERGY_ID", detailsUI.synergyId);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * For a pull, isRefresh picks between ending with a success flag, used for page 1, and a plain
     * end, used for later pages, and msg is ignored. Without a pull, the loading view is replaced
     * either by the content or by a failure view that shows msg.
     */
    private void refreshComplete(boolean isPull, boolean isSuccess, boolean isRefresh, String msg) {
        if (isPull) {
            if (isRefresh) {
                listview.onRefreshComplete(isSuccess);
            } else {
                listview.onRefreshComplete();
            }
        } else {
            if (isSuccess) {
                showContentView();
            } else {
                showFailureView(msg, null);
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fm_xietong_details;
    }

}
