/*
 * Shows one doctor's column: a header with avatar, speciality and background text, follower and
 * article counts and a follow button, above a pull-to-refresh list of that doctor's articles.
 * onCreate reads DOCTOR_ID, builds the header and registers with EventBus and PayManager. It then
 * calls loadData, which fetches the profile and, only after that succeeds, chains loadArticle for
 * the same page. Articles are therefore never requested on their own except after posting. Pulling
 * from the end reloads with currentPage. Payment outcomes arrive through payResultListener and
 * MessageEvent code 2002, and both mark the paid article in the adapter. onDestroy removes both
 * registrations.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.TeacherArticleAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventPushArticle;
import cn.melbelia.bean.MessageEvent;
import cn.melbelia.bean.TeacherBean;
import cn.melbelia.bean.TrainingCollegeBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.PayManager;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;
import com.lcodecore.extextview.ExpandTextView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherDetailsUI extends ActionBarUI implements View.OnClickListener {
    @BindView(R.id.listview)
    PullToRefreshListView listview;
    /**
     * Stays null until a profile load succeeds. The follow button ignores clicks until then.
     */
    private TeacherBean.Teacher teacherInfo;

    private ExpandTextView newTvPresentation;
    private TextView tv_star, tv_book, btnGuanzhu;
    private TextView tvHint;

    private BadgeView rightMsg;

    private TeacherArticleAdapter adapter;
    /**
     * Next page to request. It is set to page + 1 only when the server reports more, so it is only
     * used while pull-from-end is enabled.
     */
    private int currentPage;

    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    /**
     * Id of the doctor whose column is shown, sent as selectDoctorId. It is compared as a string
     * with the current user's id.
     */
    private String doctorId;
    /**
     * Reacts only to purchases whose payTag is the College bean class name. It opens the article
     * only when the purchase started on this screen, identified by payClassName. It marks the
     * article paid in the adapter whichever screen started it.
     */
    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {
        @Override
        public void payResult(boolean isSuccess, PayManager.PayMethod method, String msg) {
            closeLoadingDialog();
            if (isSuccess && TrainingCollegeBean.College.class.getName().equals(PayManager.payTag)) {
                if (TeacherDetailsUI.class.getName().equals(PayManager.payClassName)) {
                    Intent intent = new Intent(TeacherDetailsUI.this, TrainingArticleDetailsUI.class);
                    intent.putExtra("ARTICLE_ID", PayManager.orderId);
                    startActivity(intent);
                }
                if(adapter!=null)
                adapter.setPayOk(PayManager.orderId);

            } else if (!isSuccess && TeacherDetailsUI.class.getName().equals(PayManager.payClassName)) {
                showToast("支付失败");

            }
        }

        @Override
        public void paying(String msg) {
            closeLoadingDialog();
        }

        @Override
        public void payCancel() {
            closeLoadingDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarLayout(R.layout.title_teacher_details);
        setContentView(R.layout.ui_teacher_details);
        ButterKnife.bind(this);
        doctorId = getIntent().getStringExtra("DOCTOR_ID");
        String titleActionbar = getIntent().getStringExtra("TITLE_ACTIONBAR");
        // With no title extra the bar stays blank. Otherwise the name is joined to a column suffix
        // through CommonUtil.getColorText.
        if (TextUtils.isEmpty(titleActionbar))
            tvTitle.setText("");
        else
            tvTitle.setText(CommonUtil.getColorText(titleActionbar, " 专栏", Color.WHITE));


        // Inflated without a parent because ListView adopts it as a header below.
        View header = LayoutInflater.from(this).inflate(R.layout.header_teacher_details, null);
        newTvPresentation = (ExpandTextView) header.findViewById(R.id.new_tvPresentation);
        tv_star = (TextView) header.findViewById(R.id.tv_star);
        tv_book = (TextView) header.findViewById(R.id.tv_book);
        btnGuanzhu = (TextView) header.findViewById(R.id.btnGuanzhu);

        View btnPost = header.findViewById(R.id.btnPost);
        tvHint = (TextView) header.findViewById(R.id.tvHint);

        btnGuanzhu.setOnClickListener(this);
        btnPost.setOnClickListener(this);
        // Prefixing "" turns the numeric id into text for the comparison with the string extra,
        // e.g. 123 becomes "123". Only the doctor's own column shows the post button.
        if (("" + MyApplication.curUser.getId()).equals(doctorId))
            btnPost.setVisibility(View.VISIBLE);
        // The header is added before setAdapter, which older ListView versions require.
        listview.getRefreshableView().addHeaderView(header);
        adapter = new TeacherArticleAdapter(this);
        listview.setAdapter(adapter);

        listview.setOnRefreshListener(pullListener);
        EventBus.getDefault().register(this);
        // Builds the badge right away from a freshly made NEW_MSG event, before any real unread
        // count arrives.
        onEventMainThread(new EventPushArticle(EventPushArticle.Type.NEW_MSG));
        // Page 1 with a dialog. The profile loads first and then triggers the first article page.
        loadData(true, 1);
        PayManager.addListener(payResultListener);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        PayManager.removeListener(payResultListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the post-article launch in onClick. A result code of 1 reloads only
        // article page 1, not the profile.
        if (1 == requestCode && resultCode == 1) {
            loadArticle(true, 1);
        }
    }



    @Subscribe
    public void onEventMainThread(EventPushArticle article) {
        setMsgNum(article.unReadCount);

    }

    /**
     * The badge is created once and attached to the action bar's rightMsg view. Counts above 99
     * are capped: 150 shows "99+", 7 shows "7".
     */
    private void setMsgNum(int unReadCount) {
        if (rightMsg == null) {
            rightMsg = new BadgeView(this);
            rightMsg.setTargetView(findActionbarView(R.id.rightMsg));
            rightMsg.setBackground(20, Color.parseColor("#3facde"));
            rightMsg.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            rightMsg.setBadgeMargin(0, 10, 10, 0);
        }
        rightMsg.setText(unReadCount > 99 ? "99+" : "" + unReadCount);

    }

    /**
     * isShow chooses a dialog request or a silent one. On success the header is filled and
     * loadArticle runs with the same isShow and page. On failure the refresh spinner is stopped,
     * because loadArticle, which normally stops it, is never reached.
     */
    private void loadData(final boolean isShow, final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("selectDoctorId", doctorId);
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                TeacherBean teacherBean = JsonUtil.getBean(result, TeacherBean.class);
                // object is checked for null here because the fields below are read from it
                // directly.
                if (isSuccess && teacherBean != null && teacherBean.object != null && teacherBean.httpCheck()) {
                    teacherInfo = teacherBean.object;
                    GlideUtils.loadAvatar(TeacherDetailsUI.this, teacherInfo.avatar, ivAvatar);
                    String strShanzhang = "擅长：" + teacherInfo.goodat;
                    String strJianjie = strShanzhang + "\n简介：" + teacherInfo.background;
                    SpannableStringBuilder spanText = new SpannableStringBuilder(strJianjie);
                    // Two span objects are needed: setting the same span object a second time
                    // would move it rather than color a second range.
                    Object span4 = new ForegroundColorSpan(Color.WHITE);
                    Object span5 = new ForegroundColorSpan(Color.WHITE);
                    spanText.setSpan(span4, 0, "擅长：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Colors the second label, which starts right after the speciality line. With
                    // goodat "ABC", strShanzhang has 6 chars, so the span covers 6 to 10, the
                    // newline plus three label characters.
                    spanText.setSpan(span5, strShanzhang.length(), strShanzhang.length() + "\n简介：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newTvPresentation.setText(spanText);

                    btnGuanzhu.setText(teacherInfo.attentions ? "取消" : "关注");

                    tv_star.setText(teacherInfo.countAttentions + "");
                    tv_book.setText(teacherInfo.countArticle);
                    loadArticle(isShow, page);

                } else {
                    listview.onRefreshComplete();
                    showFailureTost(result, teacherBean, null);
                }
            }
        };
        if (isShow) {
            postDialogRequest(true, false, "http://doctor-api.example/xietong/api/doctor/details.json", params, callBack);
        } else {
            postHttpRequest("http://doctor-api.example/xietong/api/doctor/details.json", params, callBack);
        }
    }

    /**
     * Stops the refresh indicator first, so success and failure both end the pull. Page 1 replaces
     * the list and later pages are appended.
     */
    private void loadArticle(final boolean isShow, final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("selectDoctorId", doctorId);
        params.put("pageNumber", page);

        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                listview.onRefreshComplete();
                TrainingCollegeBean bean = JsonUtil.getBean(result, TrainingCollegeBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // The empty hint reflects only the page just loaded.
                    if (bean.object == null || bean.object.size() == 0)
                        tvHint.setVisibility(View.VISIBLE);
                    else
                        tvHint.setVisibility(View.GONE);
                    if (page == 1) {
                        adapter.resetNotify(bean.object);
                    } else {
                        adapter.addNotify(bean.object);
                    }

                    // With more pages, pull-from-end is enabled for page + 1. Otherwise pulling is
                    // disabled entirely.
                    if (bean.hasNext(page)) {
                        currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                } else {
                    // Silent loads from pulls or post results fail without a toast.
                    if (isShow)
                        showFailureTost(result, bean, null);
                }

            }
        };
        if (isShow)
            postDialogRequest(true, "http://doctor-api.example/xietong/api/training/columnList.json", params, callBack);
        else
            postHttpRequest("http://doctor-api.example/xietong/api/training/columnList.json", params, callBack);
    }


    /**
     * ButterKnife binds only the action bar buttons. The header's follow and post buttons are
     * wired by hand in onCreate because the header is inflated separately.
     */
    @OnClick({R.id.rightShare, R.id.rightMsg, R.id.rightSearch})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGuanzhu:
                if (teacherInfo == null)
                    break;
                Map<String, Object> params = new HashMap<>();
                params.put("doctorId", MyApplication.curUser.getId());
                params.put("selectDoctorId", teacherInfo.id);
                // The endpoint follows the current state: unfollow when already following, follow
                // otherwise.
                postDialogRequest(true, teacherInfo.attentions ? "http://doctor-api.example/xietong/api/doctor/unattention.json" : "http://doctor-api.example/xietong/api/doctor/attention.json", params, new HttpCallBack() {
                    @Override
                    public void result(boolean isSuccess, String result) {
                        BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                        if (isSuccess && bean != null && bean.httpCheck()) {
                            // State and count change locally without a refetch. For example, 10
                            // followers become 11 after following and return to 10 after
                            // unfollowing.
                            teacherInfo.attentions = !teacherInfo.attentions;
                            if (teacherInfo.attentions) {
                                teacherInfo.countAttentions++;
                                btnGuanzhu.setText("取消");
                            } else {
                                btnGuanzhu.setText("关注");
                                teacherInfo.countAttentions--;
                            }
                            tv_star.setText(String.format("%s", teacherInfo.countAttentions));

                        } else {
                            // attentions is unchanged on failure, so the message names the action
                            // that was attempted.
                            showFailureTost(result, bean, teacherInfo.attentions ? "取消关注失败" : "关注失败");
                        }
                    }
                });

                break;
            case R.id.rightShare:
                showShareDialog();
                break;
            case R.id.rightMsg:
                openUI(TrainingMsgUI.class);
                break;
            case R.id.rightSearch:
                Intent intent = new Intent(this, SearchUI.class);
                intent.putExtra(SearchUI.TYPE, SearchUI.TYPE_ARTICLE);
                startActivity(intent);
                break;
            case R.id.btnPost:
                // Request code 1 matches the check in onActivityResult.
                startActivityForResult(new Intent(this, ArticlePostUI.class), 1);
                break;
        }
    }


    /**
     * Only PULL_FROM_END is ever enabled, so a refresh means the next page. It goes through
     * loadData, which refetches the profile before the articles.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> pullListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(false, currentPage);

        }
    };

    //支付完成通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Code 2002 carries the paid article's id as a String in getData.
        if (event != null && event.getEventCode() == 2002) {
            if(adapter!=null)
            adapter.setPayOk((String) event.getData());
        }
    }

}
