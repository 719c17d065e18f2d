/*
 * Shows one diagnosis case: its details and a paged list of comments, both fetched from the
 * server, plus a three-button action bar whose labels depend on the case type and status.
 * initViews shows a loading state and calls loadData. A successful detail load stores detailsInfo,
 * shares it with the host activity, rebuilds the list header and the button bar, then fetches
 * comment page 1 into the adapter. Pulling down reloads everything, and pulling up fetches the
 * next comment page. String events arriving through EventBus start the same reload and post an
 * EventChuzhenChangeBean carrying the case type.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.adapter.GridImageAdapter;
import cn.melbelia.adapter.ZhenDuanCommentsAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventChuzhenChangeBean;
import cn.melbelia.bean.ZhenDuanDetailsBean;
import cn.melbelia.bean.ZhenDuanReViewsBean;
import cn.melbelia.dialog.MessageDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.ChooseDoctorUI;
import cn.melbelia.ui.ChuzhenDataUI;
import cn.melbelia.ui.HuiZhenZongJieUI;
import cn.melbelia.ui.HuiZhenZongJieUI2;
import cn.melbelia.ui.RefuseUI;
import cn.melbelia.ui.ReviewsUI;
import cn.melbelia.ui.XieTongPostUI;
import cn.melbelia.ui.ZhenDuanDetailsUI;
import cn.melbelia.utils.DisplayUtil;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.imsdk.TIMConversationType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The hosting activity must be a ZhenDuanDetailsUI: initViews casts context to it, and every
 * request reads its diagnoseId.
 */
public class Fm_ZhenDuan_ChuZhen extends LoadingFm {
    /**
     * The host activity as its own type. It supplies diagnoseId and tab1Str, receives the loaded
     * info, and sends the detail and comment requests.
     */
    private ZhenDuanDetailsUI mContext;


    /**
     * Sent as pageSize with every comment request. Together with the server's totalPage it decides
     * whether pull-up stays enabled.
     */
    private final int PAGE_SIZE = 10;
    /**
     * The next comment page that pull-up will request. It only advances after a page loads and
     * more pages remain.
     */
    private int currentPage = 1;
    private PullToRefreshListView listview;
    /**
     * Null until the first detail load succeeds. The event handler and the button listener
     * dereference it, so they rely on that load having completed.
     */
    private ZhenDuanDetailsBean.ZhenDuanInfo detailsInfo;
    /**
     * Null until the first header is built. Once it is set, the header, the adapter and the
     * adapter's click wiring are installed and are not created again.
     */
    private ViewGroup headerView;
    /**
     * Created on the first non-empty image list, then reused by resetting its data.
     */
    private GridImageAdapter gridAdapter;
    /**
     * Built on first use and reused for every later accept prompt.
     */
    private MessageDialog dialog;
    private ZhenDuanCommentsAdapter adapter;
    /**
     * Posted as plain strings on EventBus and matched by value in onEventMainThread.
     */
    public static final String EVENT_ZHUAN_ZHEN = "ZHUAN_ZHEN";
    public static final String EVENT_UPDATE = "EVENT_UPDATE";
    public static final String EVENT_FINISH = "EVENT_FINISH";
    public static final String EVENT_REFUSE = "REFUSE";

    @Override
    public int getLayout() {
        return R.layout.fm_zhenduan_chuzhen;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Paired with the unregister in onDestroyView, so each view lifetime registers exactly
        // once.
        EventBus.getDefault().register(this);
        mContext = (ZhenDuanDetailsUI) context;
        listview = (PullToRefreshListView) getView(R.id.listview);
        View viewById = getView(R.id.contentLayout);
        listview.setOnRefreshListener(refreshListener);
        // The first load passes isPull=false, so its outcome shows either the content view or the
        // failure view rather than a pull indicator.
        setContentView(viewById).showLoading();
        loadData(false, false);
    }

    @Override
    public void onDestroyView() {
        // Without this the bus would keep this fragment registered and deliver events after its
        // views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventMainThread(String event) {
        if ("EVENT_ZONGJIE".equals(event) || "EVENT_ZHENDUAN_UPDATE".equals(event) ||
                EVENT_ZHUAN_ZHEN.equals(event) || EVENT_UPDATE.equals(event)) {
            // This shows the pull indicator and fires the pull-down listener, which reloads
            // details and comments.
            listview.setRefreshing(true);
            EventBus.getDefault().post(new EventChuzhenChangeBean(detailsInfo.getType()));
        } else if (EVENT_REFUSE.equals(event)) {
            // A refusal marks status "3" locally. The reload that follows brings the server's
            // status and rebuilds the button bar.
            detailsInfo.setStatus("3");
            listview.setRefreshing(true);
            EventBus.getDefault().post(new EventChuzhenChangeBean(detailsInfo.getType()));
        } else if (EVENT_FINISH.equals(event)) {
            // Status "4" hides the button bar, and initReviewsBtn runs at once so the bar
            // disappears before the reload returns.
            detailsInfo.setStatus("4");
            initReviewsBtn();
            listview.setRefreshing(true);
            EventBus.getDefault().post(new EventChuzhenChangeBean(detailsInfo.getType()));
        }
    }

    /**
     * Pull-down reloads the whole screen with the refresh flag set. Pull-up only appends the next
     * comment page.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(true, true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Uses currentPage as last advanced by getCommontList. After a failed page it is
            // unchanged, so the same page is retried.
            getCommontList(true, currentPage);
        }


    };

    /**
     * isPull chooses between finishing the list's pull indicator and switching the whole page to
     * content or failure. isRefresh chooses the success-aware onRefreshComplete overload. For
     * example, a failed first load (isPull false) shows the failure view with failureMsg.
     */
    private void refreshComplete(boolean isPull, boolean success, boolean isRefresh, String failureMsg) {
        if (isPull) {
            if (isRefresh) {
                listview.onRefreshComplete(success);
            } else {
                listview.onRefreshComplete();
            }
        } else {
            if (success) {
                showContentView();
            } else {
                showFailureView(failureMsg, null);
            }
        }
    }

    /**
     * Fetches the case details for the current doctor and diagnoseId. On success it chains into
     * comment page 1 with the same isPull, so one pull refreshes both parts.
     */
    private void loadData(final boolean isPull, final boolean isRefresh) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("diagnoseId", mContext.diagnoseId);
        String path = "http://server.example/xietong/api/diagnose/detail.json";
        mContext.postHttpRequest(path, map, new HttpCallBack() {
            @Override
            public void result(boolean isSuc, String result) {
                ZhenDuanDetailsBean bean = JsonUtil.getBean(result, ZhenDuanDetailsBean.class);
                // bean is null when the response cannot be parsed. In that case the fallback text
                // "加载失败" is shown instead of a server message.
                if (isSuc && bean != null && bean.httpCheck()) {
                    refreshComplete(isPull, true, isRefresh, null);
                    detailsInfo = bean.getObject();
                    // Published to the host before dataFmRefresh is called, so that call sees the
                    // new details.
                    mContext.info = detailsInfo;
                    initListHeader();
                    mContext.dataFmRefresh();
                    // Always restarts at page 1 so the comment list is replaced, not appended to.
                    getCommontList(isPull, 1);
                } else {
                    refreshComplete(isPull, false, isRefresh, bean == null ? "加载失败" : bean.message);
                }
            }
        });
    }


    /**
     * Requests one page of comments. The refresh flag passed on is page==1, so only the first page
     * uses the success-aware completion.
     */
    private void getCommontList(final boolean isPull, final int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("diagnoseId", mContext.diagnoseId);
        map.put("pageSize", PAGE_SIZE);
        map.put("pageNumber", page);
        String path = "http://server.example/xietong/api/diagnose/reviews.json";
        mContext.postHttpRequest(path, map, new HttpCallBack() {
            @Override
            public void result(boolean isSuc, String result) {
                ZhenDuanReViewsBean bean = JsonUtil.getBean(result, ZhenDuanReViewsBean.class);
                if (isSuc && bean != null && bean.httpCheck()) {
                    refreshComplete(isPull, true, page == 1, "加载成功");
                    // With totalPage 3, page 1 sets currentPage to 2 and enables both pull
                    // directions. Page 3, or a totalPage of 0, allows pull-down only, which stops
                    // further paging.
                    if (page < bean.totalPage) {
                        currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // Later pages are appended to the list, while page 1 replaces its contents.
                    // The adapter already exists because initListHeader runs before this request
                    // is made.
                    if (page > 1) {
                        adapter.addNotify(bean.getObject());
                    } else {
                        adapter.resetNotify(bean.getObject());
                    }

                } else {
                    // On failure currentPage and the pull mode stay as they were.
                    refreshComplete(isPull, false, page == 1, bean == null ? "加载失败" : bean.message);
                }
            }
        });
    }

    /**
     * Tells the server this doctor accepts the case. On success it sets status "2" locally and
     * redraws the bar without refetching, so for example a type "1" case switches from the
     * accept/transfer/refuse labels to "评论", "初诊资料" and "专家推荐".
     */
    private void acceptZhenDuan() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("diagnoseId", mContext.diagnoseId);
        String path = "http://server.example/xietong/api/diagnose/accept.json";
        context.postDialogRequest(true, path, map, new HttpCallBack() {
            @Override
            public void result(boolean isSuc, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (isSuc && bean != null && bean.httpCheck()) {
                    showToast(bean.message);
                    detailsInfo.setStatus("2");
                    initReviewsBtn();
                } else {
                    // bean is null when the response cannot be parsed, and then the fallback text
                    // "接受失败" is shown.
                    showToast(bean == null ? "接受失败" : bean.message);
                }
            }
        });
    }


    /**
     * Does nothing before details exist. The current headerView is passed in, and the null check
     * further down keeps the header and adapter from being added again on later refreshes.
     */
    private void initListHeader() {
        if (detailsInfo==null){
            return;
        }
        ViewHolder viewHolder = ViewHolder.get(context, headerView, null, R.layout.header_zhenduan, 0);

        // Only type "3" cases show the doctor row.
        if ("3".equals(detailsInfo.getType())) {
            viewHolder.setVisibility(R.id.doctorLayout, View.VISIBLE);
            viewHolder.setOnClickListener(R.id.doctorLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        String sex;
        // 0 and 1 have their own labels, and any other value takes the third label.
        if (detailsInfo.getSex() == 0) {
            sex = "保密";

        } else if (detailsInfo.getSex() == 1) {
            sex = "男性";
        } else {
            sex = "女性";
        }

        GlideUtils.loadAvatar(context, detailsInfo.getAvatar(), (ImageView) viewHolder.getView(R.id.iv_avatar));
        // With age 30 this yields "30", two spaces, the sex label, two spaces, then the area name.
        String basicInfo = detailsInfo.getAge() + "  " + sex + "  " + detailsInfo.getAreaName();
        viewHolder.setText(R.id.tv_name, detailsInfo.getNickname());
        viewHolder.setText(R.id.zhenduanType, mContext.tab1Str);
        viewHolder.setText(R.id.otherText, basicInfo);
        viewHolder.setText(R.id.tv_sn, "会诊编号：" + detailsInfo.getSn());
        viewHolder.setText(R.id.tv_dia_time, detailsInfo.getCreateDate());
        // Builds one summary sentence from sex, age, the quoted complaint, right and left eye
        // vision, and the diagnosis.
        String desc = sex + "， ";
        desc = desc + detailsInfo.getAge() + "， ";
        desc = desc + "主诉\"" + detailsInfo.getZhusu() + "\"。 ";
        desc = desc + "最佳视力：右眼" + detailsInfo.getShiliQingkR() + "， ";
        desc = desc + "左眼" + detailsInfo.getShiliQingkL() + "。 ";
        desc = desc + "诊断" + detailsInfo.getHuanyan();
        if (TextUtils.isEmpty(desc)) {
            viewHolder.setVisibility(R.id.xianbingshi, View.GONE);
        } else {
            viewHolder.setText(R.id.xianbingshi, desc);
        }

        // TextUtils.isEmpty treats null and "" alike, so either one hides the field.
        if (TextUtils.isEmpty(detailsInfo.getHuizhenyaoqiu())) {
            viewHolder.setVisibility(R.id.huizhenyaoqiu, View.GONE);
        } else {
            viewHolder.setText(R.id.huizhenyaoqiu, detailsInfo.getHuizhenyaoqiu());
        }
        GridView imageGrid = (GridView) viewHolder.getView(R.id.imageGrid);
        // The image grid is shown only when at least one image exists.
        if (detailsInfo.getImages() != null && detailsInfo.getImages().size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
            if (gridAdapter == null) {
                gridAdapter = new GridImageAdapter(context, detailsInfo.getImages());
                imageGrid.setAdapter(gridAdapter);
            } else {
                gridAdapter.resetNotify(detailsInfo.getImages());
            }
        } else {
            imageGrid.setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) viewHolder.getView(R.id.doctorsPicLayout);
        // Clears the avatars first so that repeated refreshes do not stack duplicates.
        layout.removeAllViews();
        List<ZhenDuanDetailsBean.Doctor> doctors = detailsInfo.getDoctors();
        if (doctors != null && doctors.size() > 0) {
            // Each doctor avatar is a 25dp square with a 5dp left margin, added in the order of
            // the list.
            int size = DisplayUtil.dp2px(context, 25);
            int margin = DisplayUtil.dp2px(context, 5);
            for (ZhenDuanDetailsBean.Doctor doctor : doctors) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = margin;
                imageView.setLayoutParams(params);
                GlideUtils.loadAvatar(context, doctor.avatar, imageView);
                layout.addView(imageView);
            }
        }
        if (headerView == null) {
            headerView = (ViewGroup) viewHolder.getConvertView();
            listview.getRefreshableView().addHeaderView(headerView);
            // Starts with no data. Comment page 1 fills it later through resetNotify.
            adapter = new ZhenDuanCommentsAdapter(mContext, null);
            if ("3".equals(detailsInfo.getType())) {
                // Type "3" cases give the adapter the diagnoseId together with the dialog flag.
                adapter.setNeedDialog(true, mContext.diagnoseId);
            }
            // The listener reads the detailsInfo field when clicked, so it passes whatever details
            // were loaded last.
            adapter.setDetailsClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, HuiZhenZongJieUI2.class);
                    intent.putExtra("ZHENDUAN_DETAILS", detailsInfo);
                    intent.putExtra("DETAILS_JUMP", "DETAILS_JUMP");
                    startActivity(intent);
                }
            });
            listview.setAdapter(adapter);
        }
        // Runs on every call, including reuse, so the list redraws the rebuilt header.
        adapter.notifyDataSetChanged();
        initReviewsBtn();
    }

    /**
     * Resets the bar on every call: makes it visible, hides layout_btn4 and reattaches the shared
     * listener, because an earlier call may have hidden it.
     */
    private void initReviewsBtn() {
        String status = detailsInfo.getStatus();
        String type = detailsInfo.getType();
        View viewById = getView(R.id.layout_reviews_btns);
        viewById.setVisibility(View.VISIBLE);

        getView(R.id.layout_btn4).setVisibility(View.GONE);
        TextView btn1 = (TextView) getView(R.id.btn1);
        TextView btn2 = (TextView) getView(R.id.btn2);
        TextView btn3 = (TextView) getView(R.id.btn3);
        btn1.setOnClickListener(clickListener);
        btn2.setOnClickListener(clickListener);
        btn3.setOnClickListener(clickListener);

        // These statuses hide the bar before type is checked, so a type "3" case with status "4"
        // shows no buttons.
        if ("3".equals(status) || "4".equals(status) || "10".equals(status)) {
            viewById.setVisibility(View.GONE);
            return;
        }

        // Types 1, 2, 4 and 5 with status "1" get the accept, transfer and refuse choices.
        if (("1".equals(type) || "2".equals(type) || "4".equals(type) || "5".equals(type)) && "1".equals(status)) {
            btn1.setText("接受");
            btn2.setText("转诊");
            btn3.setText("拒绝");
            return;
        }

        // With status "2", the middle button depends on type: types 1 and 2 share one label, while
        // types 4 and 5 each have their own.
        if (("1".equals(type) || "2".equals(type) || "4".equals(type) || "5".equals(type)) && "2".equals(status)) {
            btn1.setText("评论");
            if ("1".equals(type) || "2".equals(type)) {
                btn2.setText("初诊资料");
            } else if ("4".equals(type)) {
                btn2.setText("协同发布");
            } else if ("5".equals(type)) {
                btn2.setText("复诊资料");
            }
            btn3.setText("专家推荐");
            return;
        }

        // Type "3" gets these labels for any status not excluded above. Other combinations keep
        // the labels the layout or an earlier call left on the buttons.
        if ("3".equals(type)) {
            btn1.setText("评论");
            btn2.setText("私聊");
            btn3.setText("会诊总结");
        }
    }

    /**
     * Dispatches on the button's visible text. The labels set in initReviewsBtn and these case
     * strings must match exactly, or a click does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof TextView)) return;
            TextView t = (TextView) v;
            switch (t.getText().toString()) {
                case "接受":
                    // Accepting goes through a confirmation dialog first.
                    showAcceptDialiog();
                    break;
                case "转诊":
                    Intent intent = new Intent(mContext, ChooseDoctorUI.class);
                    // Opens doctor selection in transfer mode, with the service type and the
                    // diagnosis id.
                    intent.putExtra("CHOOSE_TYPE", ChooseDoctorUI.TYPE_ZHUAN_ZHEN);
                    intent.putExtra("CHOOSE_SERVICE_TYPE", detailsInfo.getType());
                    intent.putExtra("DIAGNOSE_ID", mContext.diagnoseId);
                    startActivity(intent);
                    break;
                case "拒绝":
                    Intent refuseIntent = new Intent(context, RefuseUI.class);
                    refuseIntent.putExtra("DIAGNOSE_ID", mContext.diagnoseId);
                    startActivity(refuseIntent);
                    break;
                case "评论":
                    // Opens the comment screen for this diagnosis.
                    Intent intent1 = new Intent(mContext, ReviewsUI.class);
                    intent1.putExtra("DIAGNOSE_ID", mContext.diagnoseId);
                    startActivity(intent1);
                    break;
                case "初诊资料":
                    Intent intent2 = new Intent(mContext, ChuzhenDataUI.class);
                    intent2.putExtra("DIAGNOSE_ID", mContext.diagnoseId);
                    // The newest opinion and the description go along with the diagnosis id.
                    intent2.putExtra("EVENT_HUIZHEN", detailsInfo.getNewOpinion());
                    intent2.putExtra("EVENT_ZHUANKE", detailsInfo.getDescription());
                    intent2.putExtra("TYPE", ChuzhenDataUI.TYPE_CHUZHEN);
                    startActivity(intent2);
                    break;
                case "专家推荐":
                    // 转诊给专家
                    Intent expertIntent = new Intent(mContext, ChooseDoctorUI.class);
                    // Opens the same selection screen, this time in recommendation mode.
                    expertIntent.putExtra("CHOOSE_TYPE", ChooseDoctorUI.TYPE_TUI_JIAN);
                    expertIntent.putExtra("CHOOSE_SERVICE_TYPE", detailsInfo.getType());
                    expertIntent.putExtra("DIAGNOSE_ID", mContext.diagnoseId);
                    mContext.startActivity(expertIntent);
                    break;
                case "会诊总结":
                    // The case's publisher opens HuiZhenZongJieUI with the extra ZHENDUAN_TYPE.
                    // Everyone else opens HuiZhenZongJieUI2 with the id and the details.
                    if (detailsInfo.isPublishMan()) {
                        Intent summaryIntent = new Intent(mContext, HuiZhenZongJieUI.class);
                        summaryIntent.putExtra("DIAGNOSE_ID", mContext.diagnoseId);
                        summaryIntent.putExtra("ZHENDUAN_TYPE", "ZHENDUAN_DIAGNOSE");
                        summaryIntent.putExtra("ZHENDUAN_DETAILS", detailsInfo);
                        startActivity(summaryIntent);
                    } else {
                        Intent huiZhenZongJieUI2 = new Intent(mContext, HuiZhenZongJieUI2.class);
                        huiZhenZongJieUI2.putExtra("DIAGNOSE_ID", mContext.diagnoseId);
                        huiZhenZongJieUI2.putExtra("ZHENDUAN_DETAILS", detailsInfo);
                        startActivity(huiZhenZongJieUI2);
                    }
                    break;
                case "私聊":
                    // Starts a one-to-one (C2C) chat, using getEasemobId from the details as the
                    // peer id.
                    ChatActivity.navToChat(mContext, detailsInfo.getEasemobId(), TIMConversationType.C2C, null, null, null);
                    break;
                case "协同发布":
                    // Passes the id, the type and the patient's mobile number to the post screen.
                    Intent synergyIntent = new Intent(mContext, XieTongPostUI.class);
                    synergyIntent.putExtra("DIAGNOSE_ID", mContext.diagnoseId);
                    synergyIntent.putExtra("ZHENDUAN_TYPE", detailsInfo.getType());
                    synergyIntent.putExtra("PHONE", detailsInfo.getMobile());
                    startActivity(synergyIntent);
                    break;
                case "复诊资料":
                    // Same screen and extras as "初诊资料", but with the type value "TYPE_FUZHEN".
                    Intent intent3 = new Intent(mContext, ChuzhenDataUI.class);
                    intent3.putExtra("DIAGNOSE_ID", mContext.diagnoseId);
                    intent3.putExtra("EVENT_HUIZHEN", detailsInfo.getNewOpinion());
                    intent3.putExtra("EVENT_ZHUANKE", detailsInfo.getDescription());
                    intent3.putExtra("TYPE", "TYPE_FUZHEN");
                    mContext.startActivity(intent3);
                    break;
            }
        }
    };


    /**
     * Only the confirm button triggers acceptZhenDuan. The cancel button has no listener of its
     * own.
     */
    private void showAcceptDialiog() {
        if (dialog == null) {
            dialog = new MessageDialog(context);
            dialog.setTitle("接受初诊");
            dialog.setMessage("接受初诊，您将获得一定的佣金分成！（具体文案待定）");
            dialog.setComfirmClick("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptZhenDuan();
                }
            });
            dialog.setCancelClick("取消", null);
        }
        dialog.show();
    }

}
