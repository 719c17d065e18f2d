/*
 * Acts as the launch screen. It first installs the Tencent IM user configuration, then asks for
 * storage and phone-state permissions and picks where to go next. With a saved login account, it
 * fetches a user signature over HTTP and logs into IM, then opens HomeUI if the app user and the
 * IM user are both present. With no saved account, or when login cannot proceed, it shows intro
 * pages on first launch or opens LoginUI. The user config is built as a chain in which each
 * extension wraps the one before it. That chain is passed through FriendshipEvent, GroupEvent and
 * MessageEvent and then set on TIMManager, so all listeners are in place before TimLogin can log
 * in.
 */
package cn.melbelia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import cn.melbelia.AppManager;
import cn.melbelia.MyApplication;
import cn.melbelia.TIM.event.FriendshipEvent;
import cn.melbelia.TIM.event.GroupEvent;
import cn.melbelia.TIM.event.MessageEvent;
import cn.melbelia.TIM.event.RefreshEvent;
import cn.melbelia.TIM.model.UserIg;
import cn.melbelia.TIM.utils.PushUtil;
import cn.melbelia.adapter.WelcomeAdapter;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.permission.PermissionHandler;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSNSChangeInfo;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMUserConfigGroupExt;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;
import com.tencent.imsdk.ext.sns.TIMUserConfigSnsExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeUI extends BaseUI {
    private ViewPager viewPager;
    private String loginUser;
    private final String tag = "imtrace";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_welcome);
        super.onCreate(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Runs before the permission request so the SDK user config is already set by the time the
        // grant callback can start TimLogin.
        initTimUser();
        // 申请存储和手机状态权限
        requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, new PermissionHandler() {
            @Override
            public void onGranted() {

                // The stored account defaults to an empty string, and the empty and null cases
                // both skip automatic login.
                String LoginAcount=PreferenceUtils.getPrefString(WelcomeUI.this, "LOGINACOUNT","");

                if(LoginAcount!=null&&!LoginAcount.isEmpty()){
                    TimLogin(LoginAcount);
                }else {
                    // "isFirst" defaults to true, so with no stored value the intro pages are
                    // shown instead of LoginUI.
                    if (PreferenceUtils.getPrefBoolean(WelcomeUI.this, "isFirst", true)) {
                        WelcomeAdapter adapter = new WelcomeAdapter(WelcomeUI.this);
                        viewPager.setAdapter(adapter);
                    } else {
                        openUI(LoginUI.class);
                        finish();
                    }
                }

            }

            @Override
            public void onDenied() {
                // Denying the permissions does not block the app: the user is sent to the login
                // screen and this screen closes.
                openUI(LoginUI.class);
                finish();
            }

            @Override
            public boolean onNeverAsk() {
                // Shown when the system will no longer prompt, and the dialog asks the user to
                // enable storage permission in the settings.
                showPermissonDialog("在设置-应用程序 " +
                        "开启存储权限，以保证功能的正常使用");
                return true;
            }
        });
    }

    //TIM登陆
    public void TimLogin(final String userid){
        // The request body carries the account under the key "phone".
        Map<String,Object> map=new HashMap<>();
        map.put("phone",userid);
        postHttpRequest("http://app.example/xietong/api/im/getUserSig.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String s) {
                // The response is parsed before the success flag is checked. IM login goes ahead
                // only when the request succeeded and the bean holds a non-null signature object,
                // and every other outcome opens LoginUI and finishes.
                UserIg userIg = JsonUtil.getBean(s, UserIg.class);
                if(isSuccess&&userIg!=null&&userIg!=null&&userIg.getObject()!=null){
                    //登陆
                TIMManager.getInstance().login(
                        userid,
                        userIg.getObject(),
                        new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                //错误码code和错误描述desc，可用于定位请求失败原因
                                Log.i("imtraceW", "在welcome失败"+code+desc);
                                openUI(LoginUI.class);
                                finish();
                            }

                            @Override
                            public void onSuccess() {
                                // Kept in the loginUser field so the check below can confirm the
                                // SDK reports a logged-in user.
                                loginUser = TIMManager.getInstance().getLoginUser();
                                PushUtil.getInstance();
                                // HomeUI is opened only when both MyApplication.curUser and the IM
                                // login user are non-null. Otherwise the same isFirst branching as
                                // the no-account path applies.
                                if (MyApplication.curUser!=null&&loginUser !=null) {
                                    openUI(HomeUI.class);
                                    finish();
                                } else if (PreferenceUtils.getPrefBoolean(WelcomeUI.this, "isFirst", true)) {
                                    WelcomeAdapter adapter = new WelcomeAdapter(WelcomeUI.this);
                                    viewPager.setAdapter(adapter);
                                } else {
                                    openUI(LoginUI.class);
                                    finish();
                                }
                            }

                        });
                } else {
                    openUI(LoginUI.class);
                    finish();
                }
            }
        });
    }

    //初始化TIM
    public void initTimUser() {
        // Each setter returns the config, so all four listeners are attached to one TIMUserConfig
        // object.
        TIMUserConfig userConfig = new TIMUserConfig()
                //设置用户状态变更事件监听器
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        //被其他终端踢下线
                        Log.i("imtrace", "onForceOffline");
                        // On a forced logout, LoginUI is started with EASEMOB_EXIT set to true.
                        // Then every activity tracked by AppManager that is not a LoginUI is
                        // finished.
                        Intent intent = new Intent(WelcomeUI.this, LoginUI.class);
                        intent.putExtra("EASEMOB_EXIT", true);
                        startActivity(intent);
                        for (Activity ac : AppManager.getActivitys()) {
                            if (!(ac instanceof LoginUI)) {
                                ac.finish();
                            }
                        }
                    }

                    @Override
                    public void onUserSigExpired() {
                        //用户签名过期了，需要刷新userSig重新登录SDK
                        Log.i("imtrace", "onUserSigExpired");
                    }
                })
                //设置连接状态事件监听器
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        Log.i("imtrace", "onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        Log.i("imtrace", "onDisconnected");
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i("imtrace", "onWifiNeedAuth");
                    }
                })
                //设置群事件监听器
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                        Log.i("imtrace", "onGroupTipsEvent, type: " + elem.getTipsType());
                    }
                })
                //设置会话刷新监听器
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("imtrace", "onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        Log.i("imtrace", "onRefreshConversation, conversation size: " + conversations.size());
                    }
                });

        //设置消息扩展属性
        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(userConfig);
        // The message extension wraps the base config, so its settings are carried into the
        // configs built from it below.
        ext.enableStorage(true)//支持消息存储
                .enableReadReceipt(true); //支持多端已读同步
        //设置资料关系链扩展属性
        TIMUserConfigSnsExt snsExt = new TIMUserConfigSnsExt(ext)
                .enableFriendshipStorage(true)  //支持资料关系链存储
                .setFriendshipProxyListener(new TIMFriendshipProxyListener() {
                    @Override
                    public void OnAddFriends(List<TIMUserProfile> users) {
                        Log.i("imtrace", "OnAddFriends");
                    }

                    @Override
                    public void OnDelFriends(List<String> identifiers) {
                        Log.i("imtrace", "OnDelFriends");
                    }

                    @Override
                    public void OnFriendProfileUpdate(List<TIMUserProfile> profiles) {
                        Log.i("imtrace", "OnFriendProfileUpdate");
                    }

                    @Override
                    public void OnAddFriendReqs(List<TIMSNSChangeInfo> reqs) {
                        Log.i("imtrace", "OnAddFriendReqs");
                    }
                });
        //设置群关系链扩展属性
        TIMUserConfigGroupExt groupExt = new TIMUserConfigGroupExt(snsExt)
                .enableGroupStorage(true)//支持群关系链存储
                .setGroupAssistantListener(new TIMGroupAssistantListener() {
                    @Override
                    public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> memberInfos) {
                        Log.i("imtrace", "onMemberJoin");
                    }

                    @Override
                    public void onMemberQuit(String groupId, List<String> members) {
                        Log.i("imtrace", "onMemberQuit");
                    }

                    @Override
                    public void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> memberInfos) {
                        Log.i("imtrace", "onMemberUpdate");
                    }

                    @Override
                    public void onGroupAdd(TIMGroupCacheInfo groupCacheInfo) {
                        Log.i("imtrace", "onGroupAdd");
                    }

                    @Override
                    public void onGroupDelete(String groupId) {
                        Log.i("imtrace", "onGroupDelete");
                    }

                    @Override
                    public void onGroupUpdate(TIMGroupCacheInfo groupCacheInfo) {
                        Log.i("imtrace", "onGroupUpdate");
                    }
                });

        // RefreshEvent receives the finished chain, but its result is not kept. The next three
        // inits each return the config that is used from then on.
        RefreshEvent.getInstance().init(groupExt);
        userConfig = groupExt;
        //将用户配置与通讯管理器进行绑定
        userConfig = FriendshipEvent.getInstance().init(userConfig);
        userConfig = GroupEvent.getInstance().init(userConfig);
        // The order of the three inits decides the final config, because each one receives the
        // config returned by the one before it.
        userConfig = MessageEvent.getInstance().init(userConfig);
        // The config is applied here, before TimLogin later calls TIMManager login.
        TIMManager.getInstance().setUserConfig(userConfig);
    }
}
