/*
 * Shows one case's details and its paged comments in a pull-to-refresh list, plus footer buttons
 * that depend on the viewer's role and the case status. onCreate reads the case id from the intent
 * and calls loadHeader, which fetches the details. On success it stores them in details, builds
 * the header and the footer buttons, then calls loadReviews for page 1, which fills the comment
 * adapter and decides whether pull-up paging is enabled. Every footer button shares clickListener,
 * which dispatches on the button's visible label and either opens another screen or, after a
 * confirmation dialog, posts a request such as discussUpdate. EventBus events, request code 1
 * returning result 1, and a participant's status update all call listview.setRefreshing(true) to
 * reload the list.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.AppManager;
import cn.melbelia.MyApplication;
import cn.melbelia.adapter.CaseDoctorRecyclerAdapter;
import cn.melbelia.adapter.GridImageAdapter;
import cn.melbelia.adapter.ZhenDuanCommentsAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.CaseDetailsBean;
import cn.melbelia.bean.EventCase;
import cn.melbelia.bean.EventCaseFinish;
import cn.melbelia.bean.ZhenDuanReViewsBean;
import cn.melbelia.dialog.MessageDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.http.HttpConfig;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 病例详情界面
 */
public class CaseDetailsUI extends ActionBarUI {
    /**
     * Holds the header view and the comments; its Mode decides whether pull-down (reload) and
     * pull-up (next page) gestures are active.
     */
    private PullToRefreshListView listview;
    /**
     * Case id from the "SYNERGY_ID" extra, sent as synergyId by loadHeader and loadReviews.
     */
    private String id;
    /**
     * Stays null until the first successful header load; after that it marks the header as already
     * added to the list.
     */
    private View headerView;
    /**
     * Assigned in initHeaderViews and written by initFooterBtns, so the header must be built
     * before the footer on every load.
     */
    private TextView tvFinishRequesh;
    /**
     * Created together with the header on the first successful details load; before that it is
     * null.
     */
    private ZhenDuanCommentsAdapter adapter;
    /**
     * Latest case returned by the details request, replaced on every successful reload; the
     * header, the footer and all button handlers read it.
     */
    private CaseBean details;
    /**
     * Next page for pull-up to request; it is only advanced when the server reports a further
     * page.
     */
    private int currentPage;
    /**
     * Created on first use and reused by showVerifyDialog.
     */
    private MessageDialog verifyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_case_details);
        showBack(true, 0);
        showTitle(true, "病例详情");
        showRightImage(true, R.mipmap.ic_share);
        // The case id drives every request on this screen.
        id = getIntent().getStringExtra("SYNERGY_ID");
        Log.i("intentTest:", String.format("onCreate(%s)", id));
        // With no id the screen returns before list setup, EventBus registration and any loading,
        // so only the title bar is configured.
        if (TextUtils.isEmpty(id)) return;
        // Registration lets onEventMainThread receive EventCase posts until onDestroy unregisters.
        EventBus.getDefault().register(this);
        listview = getView(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        // Only pull-down is allowed at first; pull-up is enabled later by loadReviews when more
        // comments exist.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 下拉到顶部时进行加载头部
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops and there are no comments, pull-down stays enabled only
                // while the header's top sits at 0. For example, a header scrolled up by 200 px
                // has getTop() == -200, so the list switches to DISABLED and a pull mid-header
                // does not start a reload.
                if (SCROLL_STATE_IDLE == scrollState) {
                    if (adapter != null && adapter.getCount() == 0
                            && headerView != null) {
                        if (headerView.getTop() == 0)
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// ===设为可下拉
                        else
                            listview.setMode(PullToRefreshBase.Mode.DISABLED);// ===设为不可下拉
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // true marks the first load, which shows a progress dialog and, on failure, a message hint
        // inside the list.
        loadHeader(true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, pairing with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void rightClick(View v) {
        // Triggered by the share icon set in onCreate.
        showShareDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by the pay and comment screens; only result code 1 from them
        // triggers a reload.
        if (requestCode == 1 && resultCode == 1) {
            // With no comments the scroll listener may have set DISABLED, so pull-down is restored
            // before a refresh is requested.
            if (adapter.getCount() == 0)
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// ===设为可下拉
            listview.setRefreshing(true);
        }
    }

    @Subscribe
    public void onEventMainThread(EventCase event) {
        // Any EventCase, whatever its type, requests a reload of this case.
        listview.setRefreshing(true);
    }

    /**
     * Pull-down reloads the details and then replaces the comments with page 1; pull-up appends
     * the page stored in currentPage.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadHeader(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // refresh false makes the result append to the existing comments.
            loadReviews(false, false, currentPage);
        }
    };

    /**
     * isShow true is the first load (dialog request, visible error hint); false is a
     * pull-to-refresh, where a failure hides the hint and ends the refresh as failed.
     */
    private void loadHeader(final boolean isShow) {
        String url = "http://api.example/xietong/api/synergy/detail.json";
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("synergyId", id);
        params.put("type", 1);
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                CaseDetailsBean bean = JsonUtil.getBean(result,
                        CaseDetailsBean.class);
                // Success needs the transport result, a parsed bean and its httpCheck all to pass.
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // details is stored before initHeaderViews and initFooterBtns read it, and
                    // comments load only afterwards because initHeaderViews creates the adapter
                    // that loadReviews fills.
                    details = bean.object;
                    hideMessageHint((ListView) listview.getRefreshableView());
                    initHeaderViews();
                    initFooterBtns();
                    // Page 1 with refresh true replaces the whole comment list after each details
                    // load.
                    loadReviews(isShow, true, 1);
                } else {
                    if (isShow)
                        showMessageHint(
                                getFailureMsg(result, bean, null),
                                (ListView) listview.getRefreshableView());
                    else {
                        hideMessageHint((ListView) listview.getRefreshableView());
                        listview.onRefreshComplete(false);
                    }
                }
            }
        };
        // Only the first load goes through the dialog request; pull-to-refresh reloads use the
        // plain request.
        if (isShow) {
            postDialogRequest(true, false, url, params, callBack);
        } else {
            postHttpRequest(url, params, callBack);
        }
    }

    // refresh 为 true 时替换评论列表，否则追加到后面
    private void loadReviews(final boolean isShow, final boolean refresh, final int page) {
        String url = "http://api.example/xietong/api/synergy/reviews.json";
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("synergyId", id);
        // Pages start at 1, which is the page loadHeader asks for.
        params.put("pageNumber", page);
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                ZhenDuanReViewsBean bean = JsonUtil.getBean(result,
                        ZhenDuanReViewsBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // Ends the refresh animation, passing on the refresh flag and success.
                    listview.onRefreshComplete(refresh, true);
                    // 判断是否可以继续加载
                    if (bean.hasNext(page)) {
                        currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (refresh)
                        adapter.resetNotify(bean.getObject());//json解析的数据列表对象:object
                    else
                        adapter.addNotify(bean.getObject());//json解析的数据列表对象

                } else { // 访问失败时
                    // On the first load a failure shows a toast with the fallback message; silent
                    // loads only end the refresh with failure.
                    if (isShow)
                        showFailureTost(
                                result,
                                bean,
                                "加载评论失败,请稍候再试!");
                    else
                        listview.onRefreshComplete(refresh, false);

                }
            }
        };
        if (isShow) {
            postDialogRequest(true, url, params, callBack);
        } else {
            postHttpRequest(url, params, callBack);
        }
    }

    /**
     * Binds details into the header layout. On the first call headerView is null; the holder's
     * convert view is then stored, added as the list header and paired with a new adapter.
     */
    private void initHeaderViews() {
        // header_case_details
        ViewHolder holder = ViewHolder.get(this,
                headerView, null, R.layout.header_case_details,
                0);
        // Kept in a field because initFooterBtns sets this link's text for a publisher whose case
        // is in status "1".
        tvFinishRequesh = holder.getView(R.id.tvFinishRequesh);
        ImageView ivAvatar = holder.getView(R.id.ivAvatar);
        GlideUtils.loadAvatar(this, details.avatar, ivAvatar);
        holder.setText(R.id.tvName, details.nickName + "  " + details.hospital);
        holder.setText(R.id.tvTime, details.createDate);
        holder.setText(R.id.tvNum, "病例编号：" + details.sn);
        holder.setText(R.id.tvCount, details.commentCount);
        // The finish-request link gets a listener only for the publisher while status is "1"; it
        // opens the finish-apply screen for this case.
        if (details.publishMan && "1".equals(details.status)) {
            holder.setOnClickListener(R.id.btnFinishRequest,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(CaseDetailsUI.this,
                                    CaseFinishApplyForUI.class);//结束申请
                            it.putExtra("SYNERGY_ID", details.id);
                            startActivity(it);
                        }
                    });
        }
        View btnBackCase = holder.getView(R.id.btnBackCase);
        // The back-to-original-case button appears only when parentSynergyId is non-empty and not
        // "0".
        if (TextUtils.isEmpty(details.cottoms.parentSynergyId) || "0".equals(details.cottoms.parentSynergyId)) {
            btnBackCase.setVisibility(View.GONE);
        } else {
            btnBackCase.setVisibility(View.VISIBLE);
            btnBackCase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("intentTest", "来自CaseDetailsUI的跳转(查看原病例)" + details.cottoms.parentSynergyId);
                    // Closes the other open CaseDetailsUI, opens a new one for the parent id, then
                    // finishes this one.
                    AppManager.finishActivity(CaseDetailsUI.class); // 把上一个问诊详情关了
                    Intent intent = new Intent(CaseDetailsUI.this, CaseDetailsUI.class);
                    intent.putExtra("SYNERGY_ID", details.cottoms.parentSynergyId); // 设置新的病例id开界面
                    startActivity(intent); // 跳转到新的界面
                    finish(); // 再关了
                }
            });
        }
        String strSex;
        String strAge;
        String strMz;
        String strZs;

        String strHy;
        String strBc;
        String strYaoqiu;

        // Sex 0 and 1 have their own labels and any other value gets the third label; every field
        // passes through htmlText because the joined text is rendered as HTML with <br> breaks.
        strSex = details.cottoms.sex == 0 ? "保密" : details.cottoms.sex == 1 ? "男性" : "女性";
        strSex += "， ";
        strAge = strSex + htmlText(details.cottoms.age) + "， ";
        strMz = strAge + "最佳视力：右眼" + htmlText(details.cottoms.shiliQingkR) + "， ";
        strZs = strMz + "左眼" + htmlText(details.cottoms.shiliQingkL) + "。 ";
        strHy = strZs + "患眼：" + htmlText(details.cottoms.huanyan) + "。 ";
        strBc = strHy + "<br>病史：" + htmlText(details.cottoms.buchong) + "。 ";
        strYaoqiu = strBc + "<br>研讨内容：" + htmlText(details.cottoms.yaoqiu) + "。 ";
        String info = strYaoqiu;
        // HtmlText renders the escaped text, with its <br> tags, into tvContent.
        new HtmlText(this, holder.<TextView>getView(R.id.tvContent), info);
        GridView mGvImages = holder.getView(R.id.gridview);
        // The image grid is shown only for a non-null, non-empty image list.
        if (details.cottoms.images != null
                && details.cottoms.images.size() > 0) {
            mGvImages.setVisibility(View.VISIBLE);
            GridImageAdapter gridAdapter = new GridImageAdapter(this,
                    details.cottoms.images);
            mGvImages.setAdapter(gridAdapter);
        } else {
            mGvImages.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = holder.getView(R.id.recyclerView);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(this);
        linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearlayoutmanager);
        recyclerView.setHasFixedSize(true);
        // 专家邀请
        if (details.doctors == null || details.doctors.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new CaseDoctorRecyclerAdapter(this, details.doctors));
        }
        // Only the first load adds the header and sets the adapter; later loads rebind the same
        // views. The header is added before setAdapter, which older ListView versions require.
        if (headerView == null) {
            headerView = holder.getConvertView();
            listview.getRefreshableView().addHeaderView(headerView);

            // 第一次加载回复后才开始设置回复表
            adapter = new ZhenDuanCommentsAdapter(this, null);
            listview.setAdapter(adapter);

        }
    }

    // 根据状态显示不同的按钮
    private void initFooterBtns() {
        View layout_reviews_btns = getView(R.id.layout_reviews_btns);
        TextView tvHint = getView(R.id.tvHint);
        tvHint.setVisibility(View.VISIBLE);
        layout_reviews_btns.setVisibility(View.VISIBLE);
        View layout_btn1 = getView(R.id.layout_btn1);
        View layout_btn2 = getView(R.id.layout_btn2);
        View layout_btn3 = getView(R.id.layout_btn3);
        View layout_btn4 = getView(R.id.layout_btn4);

        TextView btn1 = getView(R.id.btn1);
        TextView btn2 = getView(R.id.btn2);
        TextView btn3 = getView(R.id.btn3);
        TextView btn4 = getView(R.id.btn4);
        layout_btn1.setVisibility(View.VISIBLE);
        layout_btn2.setVisibility(View.VISIBLE);
        layout_btn3.setVisibility(View.VISIBLE);
        // The fourth button is shown only to the publisher while status is "1".
        layout_btn4.setVisibility(View.GONE);
        btn1.setOnClickListener(clickListener);
        btn2.setOnClickListener(clickListener);
        btn3.setOnClickListener(clickListener);
        btn4.setOnClickListener(clickListener);
        if (details.publishMan) { // 如果当前用户是发起者
            if ("0".equals(details.status)) { // 研讨费未收
                tvHint.setText("请支付该病例研讨您所邀请的参与专家服务费");
                layout_btn2.setVisibility(View.GONE);
                layout_btn3.setVisibility(View.GONE);
                btn1.setText("支付");
            } else if ("1".equals(details.status)) { // 研讨中
                tvHint.setText("帮助说明：\n评论：发表评论进行研讨\n增加专家：邀请多个专家共同参与该病例研讨\n转邀专家：放弃目前邀请专家（研讨费将退还给您），转邀其他专家参与研讨\n结束研讨：结束该研讨内容，届时研讨服务费将付与参与专家");
                layout_btn4.setVisibility(View.VISIBLE);
                btn1.setText("评论");
                btn2.setText("增加专家");
                btn3.setText("转邀专家");
                btn4.setText("结束研讨");
                tvFinishRequesh
                        .setText("（点击查看参与专家的结束研讨申请）");
            } else if ("10".equals(details.status)) { // 已拒绝
                tvHint.setText("“邀请多个专家”共同参与该病例研讨，或者放弃目前邀请专家（研讨服务费将退还给您）“转邀其他专家”。“关闭病例”将结束这个病例(研讨服务费将退还给您)");
                btn1.setText("增加专家");
                btn2.setText("转邀专家");
                btn3.setText("关闭病例");
            } else { // 关闭
                tvHint.setText("如果该病例有后续研讨内容，您可“重启研讨”");
                btn1.setText("重启研讨");
                layout_btn2.setVisibility(View.GONE);
                layout_btn3.setVisibility(View.GONE);
            }
        } else { // 不是发起者
            if ("15".equals(details.status)) { // 待接受
                tvHint.setText("请在8小时内“同意”加入该病例研讨，或“拒绝”该病例研讨请求");
                layout_btn3.setVisibility(View.GONE);
                btn1.setText("同意");
                btn2.setText("拒绝");
            } else if ("1".equals(details.status)) { // 研讨中
                tvHint.setText("发表“评论”进行研讨。当您认为已解决该病例研讨内容，请点击“结束研讨”向病例发起者申请研讨完结");
                layout_btn3.setVisibility(View.GONE);
                boolean enable = true;
                // Finds the current user among the invited doctors by comparing ids as strings.
                // Audit "4" disables the second button (end discussion) and audit "2" hides the
                // whole button bar; the first match ends the search.
                if (details != null && details.doctors != null) {
                    for (CaseBean.Doctor doctor : details.doctors) {
                        if (doctor.id.equals(MyApplication.curUser.getId() + "") && "4".equals(doctor.audit)) {
                            enable = false;
                            break;
                        } else if (doctor.id.equals(MyApplication.curUser.getId() + "") && "2".equals(doctor.audit)) {
                            layout_reviews_btns.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                btn2.setEnabled(enable);
                btn1.setText("评论");
                btn2.setText("结束研讨");
            } else {
                // Participants see no buttons for any status except "15" and "1".
                layout_reviews_btns.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The action is chosen from the button's current label, so a label not handled below
            // does nothing.
            String mode = ((TextView) v).getText().toString();
            if (TextUtils.isEmpty(mode))
                return;
            Intent intent;
            switch (mode) {
                case "支付": // 支付
                    intent = new Intent(CaseDetailsUI.this,
                            XietongOrderUI.class);
                    intent.putExtra("SYNERGY_ID", details.id);
                    intent.putExtra("noJump", true);
                    // Request code 1 makes onActivityResult reload this case when payment returns
                    // result 1.
                    startActivityForResult(intent, 1);
                    break;
                case "评论": // 评论
                    intent = new Intent(CaseDetailsUI.this,
                            ReviewsCaseUI.class);
                    intent.putExtra("REVIEW_TYPE", "REVIEW_SYNERGY");
                    intent.putExtra("SYNERGY_ID", details.id);
                    // The invited doctors are copied into an ArrayList so they can be passed to
                    // the comment screen as an intent extra.
                    ArrayList<CaseBean.Doctor> doctors = new ArrayList<CaseBean.Doctor>();
                    for (CaseBean.Doctor doctor : details.doctors) {
                        doctors.add(doctor);
                    }
                    intent.putExtra("DOCTORS", doctors);
                    // Request code 1 again, so a comment posted with result 1 reloads the list.
                    startActivityForResult(intent, 1);
                    break;
                case "增加专家": // 增加专家：选择可邀请的专家
                    // After confirmation, opens doctor selection for adding experts; no result is
                    // requested, so a reload depends on an EventCase being posted.
                    showVerifyDialog("邀请新专家加入研讨，原有专家仍在该病例研讨中；您需要增加支付新邀请专家的研讨费。\n确认增加专家吗？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            CaseDetailsUI.this,
                                            ChooseDoctorUI2.class);
                                    intent.putExtra("SYNERGY_ID", details.id);
                                    intent.putExtra(XietongOrderUI.TYPE, "16");
                                    startActivity(intent);
                                }
                            });
                    break;
                case "转邀专家": // 转邀专家
                    // Same selection screen, but with the API extra that the reassignment path
                    // passes.
                    showVerifyDialog("转邀专家时，该病例原有的所有专家将退出研讨且无研讨费收入，研讨费将退还给您。您需要重新支付新邀请专家的研讨费。\n确认转邀其他专家吗？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            CaseDetailsUI.this,
                                            ChooseDoctorUI2.class);
                                    intent.putExtra("SYNERGY_ID", details.id);
                                    intent.putExtra("API",
                                            HttpConfig.XIETONG_DOCTORS_RESET);
                                    startActivity(intent);
                                }
                            });
                    break;
                case "关闭病例": // 关闭病例
                    // After confirmation, posts the close request; on success it announces the
                    // close and a doctor reset through EventBus, then finishes.
                    showVerifyDialog("关闭该病例研讨，研讨服务费将退还给您，是否确认关闭病例？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = "http://api.example/xietong/api/synergy/close.json";
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("doctorId",
                                            MyApplication.curUser.getId());
                                    params.put("synergyId", details.id);
                                    postDialogRequest(true, url, params,
                                            new HttpCallBack() {
                                                @Override
                                                public void result(
                                                        boolean isSuccess,
                                                        String result) {
                                                    BaseBean bean = JsonUtil
                                                            .getBean(
                                                                    result,
                                                                    BaseBean.class);
                                                    if (isSuccess
                                                            && bean != null
                                                            && bean.httpCheck()) {
                                                        EventBus.getDefault().post(new EventCaseFinish(details.id, EventCaseFinish.Status.CLOSE));
                                                        EventBus.getDefault().post(new EventCase(EventCase.Type.DOCTOR_RESET));
                                                        finish();
                                                    } else {
                                                        showFailureTost(
                                                                result,
                                                                bean,
                                                                "病例关闭失败");
                                                    }
                                                }
                                            });
                                }
                            });
                    break;
                case "重启研讨": // 重启研讨
                    intent = new Intent(CaseDetailsUI.this,
                            CaseCreateUI.class);
                    // The case's own id becomes parentSynergyId in the cached data before it is
                    // handed to the create screen, linking the restarted case back to this one.
                    details.cottoms.parentSynergyId = details.id;
                    intent.putExtra("params", details.cottoms);
                    startActivity(intent);
                    break;
                case "同意": // 同意
                    showVerifyDialog("您同意参与该病例的研讨么？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Operate "1" accepts the invitation.
                            discussUpdate("1");
                        }
                    });
                    break;
                case "拒绝": // 拒绝
                    showVerifyDialog("您要拒绝参与该病例的研讨么？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Operate "0" refuses it.
                            discussUpdate("0");
                        }
                    });
                    break;
                case "结束研讨": // 结束研讨
                    // The wording differs for publisher and participant, but both send operate
                    // "2".
                    String messageStr = details.publishMan ?
                            "您确认要结束该病例的研讨么？\n结束后该研讨将会在病例列表中显示。。" :
                            "您要申请结束该病例的研讨么？";
                    showVerifyDialog(messageStr, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            discussUpdate("2");
                        }
                    });
                    break;
            }
        }
    };

    // 状态设置：1同意、0拒绝、2结束（发起者）或申请结束（参与者）
    private void discussUpdate(final String type) {
        String url = "http://api.example/xietong/api/synergy/updateStatus.json";
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("synergyId", details.id);
        params.put("operate", type);
        postDialogRequest(true, url, params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    if ("0".equals(type)) { // 拒绝后直接关闭
                        EventBus.getDefault().post(new EventCaseFinish(details.id, EventCaseFinish.Status.REFUSE));
                        finish();
                    } else if ("2".equals(type) && details.publishMan) { // 发布者点击：结束研讨后直接关闭
                        EventBus.getDefault().post(new EventCaseFinish(details.id, EventCaseFinish.Status.FINISH));
                        EventBus.getDefault().post(new EventCase(EventCase.Type.DOCTOR_RESET));
                        finish();
                    } else { // 参与者结束需要等待
                        setFinishRequest();
                        showToast(bean.message);
                        listview.setRefreshing(true);
                    }
                } else {
                    showFailureTost(result, bean, null);
                }
            }
        });
    }

    /**
     * String.valueOf turns null into "null" and numbers into text, and htmlEncode escapes
     * characters such as < and &; for example "a<b" becomes "a&lt;b", so field values cannot
     * inject tags into the HTML body.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private void showVerifyDialog(String msg, View.OnClickListener listener) {
        // One dialog is reused, and each call replaces its message and confirm listener, so only
        // the latest action runs on confirm.
        if (verifyDialog == null) verifyDialog = new MessageDialog(this);
        verifyDialog.setMessage(msg);
        verifyDialog.setComfirmClick(listener);
        verifyDialog.show();
    }

    // 设置为申请结束
    private void setFinishRequest() {

        // Local update only: it marks the current user's entry with audit "4" and redraws the
        // footer, which disables the end button while status is "1" until the refresh that
        // discussUpdate requests replaces details.
        if (details != null && details.doctors != null) {
            for (CaseBean.Doctor doctor : details.doctors) {
                if (doctor.id.equals(MyApplication.curUser.getId() + "")) {
                    doctor.audit = "4";
                    initFooterBtns();
                    break;
                }
            }
        }
    }

}
