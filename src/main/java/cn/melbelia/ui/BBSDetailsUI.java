/*
 * Forum board detail screen. It uses the BBS_ID extra to load the board's details, fill the header
 * and build three fragment-backed tabs. From here the user can follow or unfollow, share, search,
 * view admins and open the group chat. The loaded response is kept in bean and the click handlers
 * read it, so most actions do nothing until the detail request succeeds. isGuanzhu starts from the
 * guanzhu extra, changes only after a successful follow call, and gates entry to the chat. Between
 * onCreate and onDestroy the screen is an EventBus subscriber: it updates the message badge and
 * posts follow changes and the chat identity.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.TIM.model.EaseidEevent;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.BBSDetailsBean;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventPushPost;
import cn.melbelia.dialog.ShareDialog;
import cn.melbelia.dialog.SortTypePop;
import cn.melbelia.fragment.BBSHotsFm;
import cn.melbelia.fragment.BBSMineFm;
import cn.melbelia.fragment.BBSNewsFm;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.jauker.widget.BadgeView;
import com.tencent.imsdk.TIMConversationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BBSDetailsUI extends ActionBarUI {

    @BindView(R.id.head1)
    ImageView head1;
    @BindView(R.id.head2)
    ImageView head2;
    @BindView(R.id.head3)
    ImageView head3;
    @BindView(R.id.tv_bbs_name)
    TextView tvBBSName;
    @BindView(R.id.tv_msg_number)
    TextView tvMsgNumber;
    @BindView(R.id.tv_star)
    TextView tvStar;
    @BindView(R.id.tv_book)
    TextView tvBook;
    @BindView(R.id.qunliao)
    TextView qunliao;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.vpPage)
    ViewPager vpPage;
    @BindView(R.id.tv_guanzhu)
    TextView tvGuanzhu;
    @BindView(R.id.contentLayout)
    RelativeLayout contentLayout;
    public String bbsId;
    private boolean isGuanzhu;

    /**
     * Badge over the rightMsg view, created on first use by setMsgNum and reused after that.
     */
    private BadgeView rightMsg;
    private String BBSName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_bbs_details);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Registered before the early return below, so the unregister in onDestroy always has a
        // matching registration.
        EventBus.getDefault().register(this);

        bbsId = getIntent().getStringExtra("BBS_ID");
        isGuanzhu = getIntent().getBooleanExtra("guanzhu",false);
        tvGuanzhu.setText(isGuanzhu?"取消":"关注");
        // An empty or missing id stops here before any request, leaving the header and tabs as the
        // layout declares them.
        if (TextUtils.isEmpty(bbsId))
            return;
        // Calls the subscriber directly so the badge is drawn once at start, using whatever unread
        // count a new NEW_MSG event carries.
        onEventMainThread(new EventPushPost(EventPushPost.Type.NEW_MSG));
       loadDetailsData();
    }



    @Subscribe
    public void onEventMainThread(EventPushPost event) {
        setMsgNum(event.unReadCount);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setMsgNum(int count) {
        if (rightMsg == null) {
            rightMsg = new BadgeView(this);
            rightMsg.setTargetView(findViewById(R.id.rightMsg));
            rightMsg.setBackground(20, Color.parseColor("#3facde"));
            rightMsg.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            rightMsg.setBadgeMargin(0, 5, 5, 0);
        }
        // Counts above 99 are capped: 120 shows "99+", 7 shows "7" and 0 shows "0".
        rightMsg.setText(count > 99 ? "99+" : count +"");
    }

    /**
     * 关注
     */
    private void guanzhu() {
        // The endpoint follows the current state: an already-followed board sends unfollow,
        // otherwise follow. The flag itself changes only once the server confirms.
        String url = isGuanzhu? "http://app.example/xietong/api/bbs/unattention.json": "http://app.example/xietong/api/bbs/attention.json";
        HashMap<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("bbsId", bbsId);
        postDialogRequest(true, url, params, new HttpCallBack() {

            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean doctorBean = JsonUtil.getBean(result, BaseBean.class);
                if (!isSuccess || doctorBean == null || !doctorBean.httpCheck()) {
                    String type = isGuanzhu?"取消关注失败":"关注失败";
                    showFailureTost(result, doctorBean, type);
                    return;
                }
                // Flip the flag, then relabel. Other screens learn of the change through the
                // string event posted next.
                isGuanzhu = !isGuanzhu;
                tvGuanzhu.setText(isGuanzhu?"取消":"关注");
                EventBus.getDefault().post("BBS_ATTENTION_CHANGE");
            }
        });
    }

    /**
     * Assigned by every detail response, even a failed one, so later readers check both it and
     * getObject for null.
     */
    public BBSDetailsBean bean;
    /**
     * 获取详情
     */
    private void loadDetailsData() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("doctorId", MyApplication.curUser.getId());
        paramsMap.put("bbsId", bbsId);
        postDialogRequest(true, "http://app.example/xietong/api/bbs/detail.json", paramsMap, new HttpCallBack() {

            @Override
            public void result(boolean isSuccess, String result) {
                bean = JsonUtil.getBean(result, BBSDetailsBean.class);
                if (!isSuccess || bean == null || !bean.httpCheck()) {
                    showFailureTost(result, bean, "获取详情数据失败");
                    return;
                }
                initLayouts(bean.getObject());
                // The group chat id, icon and name are posted so subscribers can pick up this
                // board's chat identity.
                final String easemobId = bean.getObject().getEasemobId();
                EaseidEevent event=new EaseidEevent();
                event.setId(easemobId);
                event.setIcon(bean.getObject().getIcon());
                event.setName(bean.getObject().getName());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Runs on each successful detail load and builds the tabs and fragments through initTable.
     */
    private void initLayouts(BBSDetailsBean.Details details) {
        if(details==null){
            return;
        }

        contentLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        initTable();
        BBSName =details.getName();
        tvBBSName.setText(details.getName());
        // The message count and the book count both show the post count.
        tvMsgNumber.setText(details.getPostCount());
        tvStar.setText(details.getAttentionCount());
        tvBook.setText(details.getPostCount());
        // Shows up to three admin avatars in order. With two admins, head1 and head2 become
        // visible and head3 stays as the layout has it.
        if (details.getAdmins().size()>0){
            head1.setVisibility(View.VISIBLE);
            GlideUtils.loadAvatar(this, details.getAdmins().get(0).avatar, head1);
        }
        if (1< details.getAdmins().size()){
            head2.setVisibility(View.VISIBLE);
            GlideUtils.loadAvatar(this, details.getAdmins().get(1).avatar, head2);
        }
        if (2< details.getAdmins().size()){
            head3.setVisibility(View.VISIBLE);
            GlideUtils.loadAvatar(this, details.getAdmins().get(2).avatar, head3);
        }

    }
    private BBSNewsFm newsFm;
    /**
     * Tab order and fragment order must match, because tab position drives the pager page and the
     * pager drives the tab: 0 newest, 1 hot, 2 mine.
     */
    private void initTable() {
        //创建Drawable
        Drawable image = ContextCompat.getDrawable(this, R.mipmap.ic_bbs_sort_desc);
        //宽高，必须的
        image.setBounds(0, 0, image.getIntrinsicWidth(),
                image.getIntrinsicHeight());
        //创建ImageSpan
        ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);
        //创建SpannableString并且设置span
        SpannableString newestTabText = new SpannableString("  最新  ");
        // The text is two spaces, two characters and two spaces, six chars in all. The span covers
        // index 5, the last space, so the sort icon is drawn in its place at the end of the tab.
        newestTabText.setSpan(span, 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tabLayout.addTab(tabLayout.newTab().setText(newestTabText));
        tabLayout.addTab(tabLayout.newTab().setText("热门"));
        tabLayout.addTab(tabLayout.newTab().setText("我的"));
        tabLayout.addOnTabSelectedListener(tabListener);
        List<Fragment> fragments = new ArrayList<>();
        newsFm = new BBSNewsFm();
        fragments.add(newsFm);
        fragments.add(new BBSHotsFm());
        fragments.add(new BBSMineFm());
        HomeAdapter mPagerAdapter = new HomeAdapter(getSupportFragmentManager(),
                fragments);
        // Pager swipes move the tab indicator through the TabLayout listener, while tab taps move
        // the pager through tabListener.
        vpPage.setAdapter(mPagerAdapter);
        vpPage.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tabLayout));

    }

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        /**
         * 没有被选中 -> 被选中
         *
         * @param tab
         */
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Passing false jumps straight to the page with no scroll animation.
            vpPage.setCurrentItem(tab.getPosition(), false);
        }

        /**
         * 在选中的状态下再次选中
         *
         * @param tab
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the newest tab opens the sort menu under the tabs. Reselecting any other
            // tab does nothing.
            if (tab.getPosition() == 0) {
                // The popup is built once and reused. Each button dismisses it and switches the
                // newest fragment's sort type.
                if (dialog == null) {
                    dialog = new SortTypePop(BBSDetailsUI.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            switch (v.getId()) {
                                case R.id.btn_post:
                                    newsFm.typeChange(newsFm.TYPE_NEW_REVIEWS);
                                    break;
                                case R.id.btn_create:
                                    newsFm.typeChange(newsFm.TYPE_NEW_POST);
                                    break;
                                case R.id.btn_xietong:
                                    newsFm.typeChange(newsFm.TYPE_XIETONIG);
                                    break;
                            }
                        }
                    });
                }
                dialog.showAsDropDown(tabLayout);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }



    };
    private SortTypePop dialog;
    private ShareDialog shareDialog;

    public void showShareDialog(){
        if (bean == null || bean.getObject() == null) {
            return;
        }
        // A new dialog is built on every share, titled with the board name. Because of
        // setCancelable(false), the back key and outside touches do not close it.
        shareDialog = new ShareDialog(this,bean.getObject().getName());
        shareDialog.setCancelable(false);
        shareDialog.show();
    }

    @OnClick({R.id.back,R.id.rightSearch,R.id.rightShare,R.id.rightMsg, R.id.head1, R.id.head2, R.id.head3, R.id.iv_setting,
             R.id.tv_star,R.id.tv_watch, R.id.tv_book,R.id.tv_trip_chat})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rightShare:
                showShareDialog();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.rightSearch:
                intent =new Intent(this, SearchUI.class);
                intent.putExtra(SearchUI.TYPE,SearchUI.TYPE_POST);
                startActivity(intent);
                break;
            case R.id.rightMsg:
                intent=new Intent(BBSDetailsUI.this, PostMsgUI.class);
                startActivity(intent);
                break;
            case R.id.head1:
            case R.id.head2:
            case R.id.head3:
            case R.id.iv_setting:
                intent = new Intent(this, BBSAdminUI.class);

                // Admins are copied into an ArrayList so the extra is a Serializable list. Without
                // loaded details no extra is added, and the admin screen shows its empty state.
                if (bean!=null&&bean.getObject()!=null&&bean.getObject().getAdmins()!=null){
                    List<BBSDetailsBean.Admin> adminList =new ArrayList<>();
                    adminList.addAll(bean.getObject().getAdmins());
                    intent.putExtra(BBSAdminUI.ADMINLIST, (Serializable) adminList);
                }

                startActivity(intent);
                break;

            // Tapping the star count and tapping the watch button both toggle following.
            case R.id.tv_star:
            case R.id.tv_watch:
                guanzhu();
                break;
            case R.id.tv_trip_chat:
            case R.id.tv_book:
                // The chat needs loaded details, a non-empty group id and a followed board,
                // checked in that order. Only the last check shows a toast.
                if (bean==null||bean.getObject()==null){
                    return;
                }
                if (TextUtils.isEmpty(bean.getObject().getEasemobId())){
                    return;
                }
                if (!isGuanzhu){
                    showToast("关注之后才能进入群聊");
                    return;
                }
                final String easemobId = bean.getObject().getEasemobId();
                Log.i("bxbxbxbxbx",easemobId);
                intent=new Intent(BBSDetailsUI.this, ChatActivity.class);
                // The chat screen receives the group id, the group conversation type and the board
                // name captured in initLayouts.
                intent.putExtra("identify", easemobId);
                intent.putExtra("type", TIMConversationType.Group);
                intent.putExtra("BBSName", BBSName);
                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onRestart() {
        Log.d("zhu","onRestart");
        super.onRestart();
    }
}
