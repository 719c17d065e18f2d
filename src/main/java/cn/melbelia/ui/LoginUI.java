/*
 * Signs a doctor in through a chain of four steps, each starting the next only on success. The
 * steps are the login request, binding the device's push client id to the member, fetching a
 * Tencent IM user signature, and the IM login itself, which opens HomeUI and closes this screen.
 * The member returned by login is saved under LOGIN_USER and set as MyApplication.curUser before
 * the later steps read its id and IM id. A 30006 response that carries user info counts as an
 * account with an incomplete profile and leads to the complete-info prompt instead. Each failure
 * branch closes the loading dialog before it shows an error.
 */
package cn.melbelia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.model.UserIg;
import cn.melbelia.TIM.utils.PushUtil;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.LoginBean;
import cn.melbelia.dialog.LogoutDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.CheckUtil;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;

import com.igexin.sdk.PushManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import java.util.HashMap;
import java.util.Map;

public class LoginUI extends BaseUI {
    @BindView(R.id.etAccount)
    EditText etAccount;
    @BindView(R.id.etPassword)
    EditText etPassword;
    private LogoutDialog msgDialog;

    /**
     * One dialog is created on first use and reused, with only its message changed.
     */
    private void showMsgDialog(String msg) {
        if (msgDialog == null)
            msgDialog = new LogoutDialog(this);
        msgDialog.setMessage(msg).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);
        ButterKnife.bind(this);
        // The EASEMOB_EXIT extra marks a start caused by a sign-in on another device, and the
        // message tells the user so.
        if (getIntent().getBooleanExtra("EASEMOB_EXIT", false)) {
            showMsgDialog("您的帐号已在其他设备登录");
        }
    }

    private void login() {
        // The account is checked as typed, while the password is trimmed first.
        final String account = etAccount.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast("手机号不能为空");
            return;
        }
        if (!CheckUtil.isMobile(account)) {
            showToast("请输入正确的手机号");
            return;
        }
        final String psw = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(psw)) {
            showToast("密码不能为空");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", account);
        params.put("password", psw);
        // Each failure path below calls closeLoadingDialog itself before showing its error.
        postDialogRequest(true, false,"http://api.example/xietong/api/login.json", params, new HttpCallBack() {
            @Override
            public void result(boolean flag, String result) {
                Log.i("trace", String.valueOf(flag));
                Log.d("dbg", " HttpConfig.LOGIN " + flag);
                LoginBean loginBean = new LoginBean(result);
                // The success branch is empty: a normal login falls through to the shared code
                // below. On failure, only code 30006 with user info also falls through; any other
                // failure closes the dialog and stops.
                if (flag && loginBean.info != null && loginBean.httpCheck()) {
                } else {
                    Log.d("dbg", "failure bean.code=" + loginBean.code);
                    if (!"30006".equals(loginBean.code) || loginBean.info == null) {
                        closeLoadingDialog();
                        showFailureTost(result, loginBean, "登录失败");
                        return;
                    }
                }
                Log.d("dbg", "success bean.code=" + loginBean.code);

                // The user is stored before branching, so curUser is set on both the 30006 path
                // and the normal path.
                PreferenceUtils.setPrefString(LoginUI.this, "LOGIN_USER", loginBean.object);
                MyApplication.curUser = loginBean.info;
                if ("30006".equals(loginBean.code)) {
                    closeLoadingDialog();
                    showCompleteInfoDialog(MyApplication.curUser.getId() + "");
                } else {
                    Log.i("trace","登录成功");
                    // A normal login goes on to device binding without closing the loading dialog
                    // here.
                    pushBind(account,psw);
                }
            }
        });
    }

    private void pushBind(final String account,final String psw){
        // The push SDK's client id for this app identifies the device that is bound to the member
        // id.
        String sn = PushManager.getInstance().getClientid(MyApplication.instance);
        Map<String, Object> params = new HashMap<>();
        params.put("memberId", MyApplication.curUser.getId());
        params.put("sn",sn);
        params.put("type",1);

        postDialogRequest(true, false,"http://api.example/xietong/api/device/bind.json", params, new HttpCallBack() {
            @Override
            public void result(boolean flag, String result) {
                Log.d("dbg", " HttpConfig.PUSH_BIND " + flag +result);
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                if (flag && baseBean != null && baseBean.httpCheck()) {
                    Log.i("trace","绑定成功");
                    Log.d("dbg", "绑定成功");
                    // Only a successful bind moves on to fetching the IM signature.
                    loginIm(account,psw);
                } else {
                    closeLoadingDialog();
                    showFailureTost(result, baseBean, "登录失败");
                }
            }
        });
    }

    /**
     * Cancel only closes the prompt, leaving the user on this screen with curUser already set.
     * Confirm opens InfoCompleteUI with the member id as a string.
     */
    private void showCompleteInfoDialog(final String id) {
        new AlertDialog.Builder(this).setMessage("尚未完善资料，是否去完善资料")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(LoginUI.this, InfoCompleteUI.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                }).create().show();
    }

    @OnClick({R.id.btn_forget_psd, R.id.btn_sign_up, R.id.btn_account_active, R.id.btn_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_forget_psd:
                openUI(ForgetPassUI.class);
                break;
            case R.id.btn_sign_up:
                openUI(RegisterUI.class);
                break;
            case R.id.btn_account_active:
                openUI(AccountActivateUI.class);
                break;
        }
    }

    /**
     * 得到UserSig
     *
     * @param account
     * @param psw
     */
    public void loginIm(final String account, final String psw) {
            Log.d("dbg", " loginIm " );
        Map<String, Object> params = new HashMap<>();
        // The IM identity is curUser's easemob id, sent in the phone field; the same id is then
        // used for the Tencent IM login.
        params.put("phone", MyApplication.curUser.getEasemobId());
        // This step uses postHttpRequest rather than postDialogRequest, but its failure branch
        // still closes the loading dialog.
        postHttpRequest("http://api.example/xietong/api/im/getUserSig.json", params, new HttpCallBack() {

            @Override
            public void result(boolean flag, String result) {
                Log.i("traceLoginUI",flag +"UserSig");
                    Log.d("dbg", flag +" UserSig");
                UserIg userIg = JsonUtil.getBean(result,UserIg.class);
                // A response without a signature object counts as a failure even when httpCheck
                // passes.
                if (flag && userIg != null && userIg.httpCheck() && userIg.getObject() != null) {
                    TimLogin(MyApplication.curUser.getEasemobId(), userIg.getObject());

                } else {
                    closeLoadingDialog();
                    showFailureTost(result, userIg, "登录失败");
                }
            }
        });
    }

    /**
     * 腾讯IM登录
     *
     * @param userid
     * @param userSig
     */
    public void TimLogin(final String userid, String userSig) {
        TIMManager.getInstance().login(userid, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // An IM failure only shows a generic toast. The login and device bind already made
                // on the server are left in place.
                Log.i("traceTIM","login failed. code: " + code + " errmsg: " + desc);
                Log.d("dbg", "login failed. code: " + code + " errmsg: " + desc);
                closeLoadingDialog();
                showToast("登录失败");
            }

            @Override
            public void onSuccess() {
                Log.i("traceTIM","login succ");
                Log.d("dbg", "login succ");
                TIMManager.getInstance().getLoginUser();
                PushUtil.getInstance();
                // The IM user id is saved under LOGINACOUNT. Then HomeUI opens and this screen
                // finishes, so Back does not return to login.
                PreferenceUtils.setPrefString(LoginUI.this,"LOGINACOUNT",userid);
                openUI(HomeUI.class);
                finish();
            }

        });
    }
}
