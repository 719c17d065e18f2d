/*
 * Shows the signed-in doctor's profile tab: ButterKnife binds the views in initViews and releases
 * them in onDestroyView, and initInfo fills them from MyApplication.curUser. Wallet balance and
 * coupon count come from two separate requests, and the wallet text is also updated by
 * MoneyBean.Total events. EventPushSystem events set the unread badge on the title's right image,
 * and a posted "INFO_CHANGE" string redraws the profile. A single click handler routes to other
 * screens, web pages, the upgrade check and the logout flow.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.melbelia.AppManager;
import cn.melbelia.MyApplication;
import cn.melbelia.bean.EventPushSystem;
import cn.melbelia.bean.MoneyBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.FeedBackUI;
import cn.melbelia.ui.ForgetPassUI;
import cn.melbelia.ui.InfoEditUI;
import cn.melbelia.ui.LoginUI;
import cn.melbelia.ui.MyBalanceUI;
import cn.melbelia.ui.MyDiscountUI;
import cn.melbelia.ui.MyInfoMsgUI;
import cn.melbelia.ui.MySettingUI;
import cn.melbelia.ui.MyTeamUI;
import cn.melbelia.ui.MyWalletUI;
import cn.melbelia.ui.WebUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;

import com.jauker.widget.BadgeView;
import com.tencent.bugly.beta.Beta;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeInfoFm extends TitleFm {
    /**
     * Created lazily on the first setMsgNum call and reused afterwards.
     */
    private BadgeView rightMsg;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;

    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvHospital)
    TextView tvHospital;
    @BindView(R.id.tvXtNumber)
    TextView tvXtNumber;
    @BindView(R.id.tvXietong)
    TextView tvXietong;
    @BindView(R.id.tvInvitation)
    TextView tvInvitation;
    @BindView(R.id.tvComment)
    TextView tvComment;
    @BindView(R.id.tvWallet)
    TextView tvWallet;
    @BindView(R.id.tvDiscount)
    TextView tvDiscount;
    @BindView(R.id.tvVersion)
    TextView tvVersion;
    TextView btnForgetPass;
    /**
     * Kept so onDestroyView can release the bindings made in initViews.
     */
    private Unbinder unBinder;

    @Override
    public int getLayout() {
        return R.layout.fm_home_me;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Binding has to come before initInfo and the loaders, since they write to the bound
        // views.
        unBinder = ButterKnife.bind(this, view);
        showTitle(true, "详细资料");
        showRightImage(true, R.mipmap.ic_email);
        EventBus.getDefault().register(this);
        // The handler is called directly with a new NEW_MSG event so the badge is set up before
        // any push arrives.
        onEventMainThread(new EventPushSystem(EventPushSystem.Type.NEW_MSG));
        initInfo();
        loadWallet();
        loadDiscount();

    }

    @Override
    public void rightClick(View v) {
        // The mail icon in the title opens the message list.
        context.openUI(MyInfoMsgUI.class);
    }

    private void initInfo() {
        // Every field is read from MyApplication.curUser, so it must be non-null whenever this
        // runs, including on INFO_CHANGE.
        GlideUtils.loadAvatar(context, MyApplication.curUser.getAvatar(), ivAvatar);
        tvName.setText(MyApplication.curUser.getNickname());

        // Hospital, department and title are joined with two tabs between each.
        String hptl = MyApplication.curUser.getHospitalName() + "\t\t" + MyApplication.curUser.getDepartmentName() + "\t\t" + MyApplication.curUser.getTitleName();
        tvHospital.setText(hptl);

        tvXtNumber.setText(String.format("协同号：%s", MyApplication.curUser.getSynergyNo()));
        tvXietong.setText(String.format("协同指数：%s", MyApplication.curUser.getSynergyScore()));
        tvInvitation.setText(String.format("受邀请数：%s", MyApplication.curUser.getInviteCount()));
        tvComment.setText(String.format("患者评价：%s", MyApplication.curUser.getReviewCount()));
        // The version name is shown with a leading "V".
        tvVersion.setText("V" + AppManager.getAppVersionName(context));
    }

    @Override
    public void onDestroyView() {
        // Unbinding here pairs with the bind in initViews; the views cannot be used after this.
        unBinder.unbind();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventMainThread(String str) {
        // Any String posted on the bus reaches this method; only "INFO_CHANGE" reloads the
        // profile.
        if ("INFO_CHANGE".equals(str)) {
            initInfo();
        }
    }

    @Subscribe
    public void onEventMainThread(MoneyBean.Total total) {
        // Uses the same "￥" format as loadWallet, so either source leaves the same text.
        tvWallet.setText(String.format("￥%s", total.unwithdrawal));
    }

    @Subscribe
    public void onEventMainThread(EventPushSystem eventPushSystem) {
        setMsgNum(eventPushSystem.unReadCount);
    }

    private void setMsgNum(int num) {
        // The badge is built once and attached to the title's right image at the top right.
        if (rightMsg == null) {
            rightMsg = new BadgeView(context);
            rightMsg.setTargetView(rightImage);
            rightMsg.setBackground(20, Color.parseColor("#3facde"));
            rightMsg.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            rightMsg.setBadgeMargin(0, 10, 10, 0);
        }
        // Zero hides the badge; any other count is shown as text, with counts above 99 capped, so
        // 7 shows "7" and 150 shows "99+".
        if (num == 0) {
            rightMsg.setVisibility(View.GONE);
        } else {
            rightMsg.setText(num > 99 ? "99+" : num + "");
        }
    }

    //获取余额
    private void loadWallet() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        context.postHttpRequest("http://api.example/xietong/api/wallet/total.json", map, new HttpCallBack() {
            @Override
            public void result(boolean succeed, String json) {
                MoneyBean bean = JsonUtil.getBean(json, MoneyBean.class);
                // On any failure the wallet text is left as it was.
                if (succeed && bean != null && bean.httpCheck()) {
                    tvWallet.setText(String.format("￥%s", bean.getObject().unwithdrawal));
                }
            }
        });
    }

    //获取优惠券
    private void loadDiscount() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        context.postHttpRequest("http://api.example/xietong/api/coupon/total.json", map, new HttpCallBack() {
            @Override
            public void result(boolean succeed, String json) {
                MoneyBean bean = JsonUtil.getBean(json, MoneyBean.class);
                if (succeed && bean != null && bean.httpCheck()) {
                    // The coupon total is shown followed by a unit character; a failure leaves the
                    // text unchanged.
                    tvDiscount.setText(String.format("%s张", bean.getObject().total));
                }
            }
        });
    }

    /**
     * One handler serves every listed id; ids not matched in the switch do nothing.
     */
    @OnClick({R.id.iv_avatar, R.id.btnWallet, R.id.btnTeam, R.id.btnVersion, R.id.btnHelp, R.id.btnAbout, R.id.btnFeedBack, R.id.btnSetting, R.id.btnLogout, R.id.btnBalance, R.id.btnDiscount, R.id.btProtocol, R.id.btnForgetPass})
    public void onViewClicked(View view) {
        Intent forgetIntent;
        switch (view.getId()) {
            case R.id.iv_avatar:
                context.openUI(InfoEditUI.class);
                break;
            case R.id.btnWallet:
                context.openUI(MyWalletUI.class);
                break;
            case R.id.btnTeam:
                context.openUI(MyTeamUI.class);
                break;
            case R.id.btnVersion:
                // Asks the Bugly upgrade module for a version check started by the user.
                Beta.checkUpgrade(true,false);
                break;
            case R.id.btnHelp:
                // Help, About and Protocol each open WebUI with a fixed article URL and a title,
                // using the same extra keys as the home banner.
                forgetIntent = new Intent(getActivity(), WebUI.class);
                forgetIntent.putExtra("URL", "http://api.example/xietong/api//view/article/4.jhtml");
                forgetIntent.putExtra("TITLE_ACTIONBAR", "帮助中心");
                startActivity(forgetIntent);
                break;
            case R.id.btnAbout:
                forgetIntent = new Intent(getActivity(), WebUI.class);
                forgetIntent.putExtra("URL", "http://api.example/xietong/api//view/article/2.jhtml");
                forgetIntent.putExtra("TITLE_ACTIONBAR", "关于我们");
                startActivity(forgetIntent);
                break;
            case R.id.btnFeedBack:
                context.openUI(FeedBackUI.class);
                break;
            case R.id.btnSetting:
                context.openUI(MySettingUI.class);
                break;
            case R.id.btProtocol:
                forgetIntent = new Intent(getActivity(), WebUI.class);
                forgetIntent.putExtra("URL", "http://api.example/xietong/api//view/article/3.jhtml");
                forgetIntent.putExtra("TITLE_ACTIONBAR", "用户协议");
                startActivity(forgetIntent);
                break;
            case R.id.btnForgetPass:
                forgetIntent = new Intent(getActivity(), ForgetPassUI.class);
                // The boolean extra is sent under the key "xiugaimima" as it stands.
                forgetIntent.putExtra("xiugaimima", true);
                startActivity(forgetIntent);
                break;
            case R.id.btnLogout://退出登录
                // The IM session is logged out first; local login data is cleared only if that
                // succeeds, and an error leaves the user signed in with a toast.
                TIMManager.getInstance().logout(new TIMCallBack() {
                    @Override
                    public void onError(int code, String s) {
                        context.closeLoadingDialog();
                        context.showToast("退出失败");
                        Log.i("devtest","退出失败");
                    }

                    @Override
                    public void onSuccess() {
                        context.closeLoadingDialog();
                        PreferenceUtils.setPrefString(context, "LOGINACOUNT", null);
                        PreferenceUtils.setPrefString(context, "LOGIN_USER", null);
                        // After this curUser is null, so the fragment must not call initInfo
                        // again; the login screen opens and this activity is finished.
                        MyApplication.curUser = null;
                        context.openUI(LoginUI.class);
                        context.finish();

                    }
                });

                break;
            case R.id.btnBalance://open MyBalanceUI
                context.openUI(MyBalanceUI.class);
                break;
            case R.id.btnDiscount:
                Intent intent = new Intent(context, MyDiscountUI.class);
                    // The coupon screen is opened with NEED_EVENT set to false.
                    intent.putExtra(MyDiscountUI.NEED_EVENT,false);
                startActivity(intent);
                break;
        }
    }

    private void logout() {
    }

}
