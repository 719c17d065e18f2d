/*
 * Shows the signed-in doctor's profile and sends each edit to the server as an update request.
 * loadData fetches the profile, saves the returned JSON under LOGIN_USER, replaces
 * MyApplication.curUser and draws it through initLayout; each successful update does the same, so
 * the screen, curUser and the stored copy follow the server's latest answer. Text fields are
 * edited on EditUI, and the edited values arrive as EventMsg objects on EventBus, where they are
 * matched by key. The avatar is picked, cropped square and compressed before upload, and the area
 * comes from a lazily built AddressDialog.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.Address;
import cn.melbelia.bean.Childrens;
import cn.melbelia.bean.EventMsg;
import cn.melbelia.bean.LoginBean;
import cn.melbelia.bean.UpdateBean;
import cn.melbelia.dialog.AddressDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.ImageCutManager;
import cn.melbelia.utils.BitmapUtils;
import cn.melbelia.utils.FileUtils;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InfoEditUI extends ActionBarUI {
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.ivShanchang)
    ImageView ivShanchang;
    @BindView(R.id.ivBeijing)
    ImageView ivBeijing;
    @BindView(R.id.tvEmail)
    TextView tvEmail;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvQQ)
    TextView tvQQ;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvSex)
    TextView tvSex;
    @BindView(R.id.tvHospital)
    TextView tvHospital;
    @BindView(R.id.tvDepartments)
    TextView tvDepartments;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvSubspeciality)
    TextView tvSubspeciality;
    @BindView(R.id.layout)
    View layout;

    /**
     * Keys carried in EventMsg: one is sent to EditUI together with the field's current value, and
     * onEventMainThread uses the key on a returned event to pick the request field. Only the keys
     * that have a case there lead to an update.
     */
    private final String AVATAR = "1";
    private final String GOOTAT = "2";
    private final String BACKGROUND = "3";
    private final String PHONE = "4";
    private final String EMAIL = "5";
    private final String ADDRESS = "6";
    private final String NICKNAME = "7";
    private final String SEX = "8";
    private final String HOSPITAL = "9";
    private final String DEPARTMENTS = "10";
    private final String TITEL = "11";
    private final String SUBSPECIALITY = "12";

    private ImageCutManager photoManager;
    /**
     * Path of the cropped image. It is written when a crop starts and read again in
     * onActivityResult and after the avatar upload, where the file is deleted, so it must stay set
     * across the crop activity.
     */
    private String cropPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_info_edit);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "我的主页");
        showRightImage(true,R.mipmap.title_qr_code);
        photoManager = new ImageCutManager(this);
        photoManager.setCutResultListener(photoResultManager);
        // Registered here and unregistered in onDestroy, so edit results are only received while
        // this screen exists.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private ImageCutManager.CutResultListener photoResultManager = new ImageCutManager.CutResultListener() {
        @Override
        public void photoResult(String filePath) {
            // Each crop gets a fresh, time-stamped file in the thumbnail cache, so an earlier crop
            // is not overwritten.
            cropPath = FileUtils.getSdCacheFilePath(FileUtils.THUMB, System.currentTimeMillis() + ".jpg");
            Uri inputUri, outputUri;
            // Below API 24 plain file URIs are passed to the crop activity. From 24 on, exposing
            // file URIs to another activity throws FileUriExposedException, so content URIs from
            // the app's FileProvider (authority: package name plus ".provider") are used for both
            // input and output.
            if (Build.VERSION.SDK_INT < 24) {
                inputUri = Uri.fromFile(new File(filePath));
                outputUri = Uri.fromFile(new File(cropPath));
            } else {
                inputUri = FileProvider.getUriForFile(InfoEditUI.this, getPackageName() + ".provider", new File(filePath));//通过FileProvider创建一个content类型的Uri
                outputUri = FileProvider.getUriForFile(InfoEditUI.this, getPackageName() + ".provider", new File(cropPath));
            }
            // asSquare fixes the crop frame to 1:1. The result comes back to onActivityResult
            // under Crop.REQUEST_CROP.
            Crop.of(inputUri, outputUri).asSquare().start(InfoEditUI.this);
        }

        @Override
        public boolean goImageChooseUI() {
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop is handled here. A cancelled crop and every other request code
        // are passed to photoManager.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            String savePath = FileUtils.getSdCacheFilePath(FileUtils.THUMB, System.currentTimeMillis() + ".jpg");
            // The crop output is compressed into a second cache file. If compression fails,
            // nothing is uploaded and neither file is removed here.
            if (BitmapUtils.compressBitmap(new File(cropPath), savePath)) {
                Map<String, Object> params = new HashMap<>();
                params.put("doctorId", MyApplication.curUser.getId());
                // The value is a File rather than a string. update checks for this key so it can
                // delete the uploaded copy and the crop afterwards.
                params.put("avatar", new File(savePath));
                update(params);
            }
        } else {
            photoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void rightClick(View v) {
        openUI(QrCodeUI.class);
    }

    @Override
    public void leftClick(View v) {
        // Posted before leaving, so subscribers to String events can refresh the profile they
        // show.
        EventBus.getDefault().post("INFO_CHANGE");
        super.leftClick(v);
    }

    @Subscribe
    public void onEventMainThread(EventMsg eventMsg) {
        // Each request names the doctor by curUser's id and carries one changed field.
        Map<String, Object> params = new HashMap();
        params.put("doctorId", MyApplication.curUser.getId());
        // Keys without a case here, such as ADDRESS or SEX, are ignored, and the params map is
        // dropped.
        switch (eventMsg.key) {
            case PHONE:
                params.put("phone", eventMsg.msg);
                update(params);
                break;
            case EMAIL:
                params.put("email", eventMsg.msg);
                update(params);
                break;
            case NICKNAME:
                params.put("nickname", eventMsg.msg);
                update(params);
                break;
            case GOOTAT:
                params.put("goodat", eventMsg.msg);
                update(params);
                break;
            case BACKGROUND:
                params.put("background", eventMsg.msg);
                update(params);
                break;
        }
    }

    /* 获取个人信息 */
    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", MyApplication.curUser.getId());
        postDialogRequest(true, "http://api.example/xietong/api/personal/info.json", params, new HttpCallBack() {
            @Override
            public void result(boolean flag, String result) {
                // The bean is built before flag is checked because showFailureTost needs it on the
                // failure path too.
                LoginBean loginBean = new LoginBean(result);
                if (flag && loginBean.info != null && loginBean.httpCheck()) {
                    // Keeps the stored JSON in step with curUser. curUser is replaced before
                    // initLayout reads it.
                    PreferenceUtils.setPrefString(InfoEditUI.this, "LOGIN_USER", loginBean.object);
                    MyApplication.curUser = loginBean.info;
                    // The content layout is made visible here, once the profile data is in place.
                    layout.setVisibility(View.VISIBLE);
                    initLayout();
                } else
                    showFailureTost(result, loginBean, "获取数据失败");
            }
        });
    }

    private void initLayout() {
        GlideUtils.loadAvatar(this, MyApplication.curUser.getAvatar(), ivAvatar);
        String ivBeijing_show = MyApplication.curUser.getBackground();
        String ivShanchang_show = MyApplication.curUser.getGoodat();

        // Each image is shown only when the matching goodat or background text is non-empty.
        // TextUtils.isEmpty also treats null as empty.
        ivShanchang.setVisibility(TextUtils.isEmpty(ivShanchang_show) ? View.GONE : View.VISIBLE);
        ivBeijing.setVisibility(TextUtils.isEmpty(ivBeijing_show) ? View.GONE : View.VISIBLE);

        tvEmail.setText(MyApplication.curUser.getEmail());
        tvPhone.setText(MyApplication.curUser.getPhone());
        tvAddress.setText(MyApplication.curUser.getAreaName());
        tvName.setText(MyApplication.curUser.getNickname());
        // Sex code 1 shows 男 and 2 shows 女. Any other value, including 0, shows 保密.
        if (MyApplication.curUser.getSex() == 1) {
            tvSex.setText("男");
        } else if (MyApplication.curUser.getSex() == 2) {
            tvSex.setText("女");
        } else {
            tvSex.setText("保密");
        }

        tvHospital.setText(MyApplication.curUser.getHospitalName());
        tvDepartments.setText(MyApplication.curUser.getDepartmentName());
        tvTitle.setText(MyApplication.curUser.getTitleName());
        String name_str = "";
        // Names are joined with a leading comma, and then the first character is cut off. For
        // example, children A and B give ",A,B" and then "A,B"; an empty list leaves an empty
        // string.
        for (Childrens childrens : MyApplication.curUser.getChildrens()) {
            name_str += "," + childrens.getName();
        }
        tvSubspeciality.setText(name_str.length() > 0 ? name_str.substring(1) : name_str);
        tvQQ.setText(MyApplication.curUser.getQq());
    }

    /* 请求服务器修改个人信息 */
    private void update(final Map<String, Object> params) {
        postDialogRequest(true, "http://api.example/xietong/api/personal/update.json", params, new HttpCallBack() {
            @Override
            public void result(boolean flag, String result) {
                // Once an avatar upload answers, the compressed copy and the crop are deleted
                // whether it succeeded or failed. cropPath is read at this point, so it refers to
                // the crop from the latest photoResult.
                if (params.get("avatar") != null) {
                    ((File) params.get("avatar")).delete();
                    File srcFile = new File(cropPath);
                    if (srcFile.exists())
                        srcFile.delete();
                }
                // The response wraps the profile twice. UpdateBean.object holds JSON that is
                // parsed again as a LoginBean, and both beans must pass httpCheck before curUser
                // is replaced.
                UpdateBean updateBean = JsonUtil.getBean(result, UpdateBean.class);
                if (flag && updateBean != null && updateBean.httpCheck()) {
                    LoginBean loginBean = new LoginBean(updateBean.object);
                    if (loginBean.info != null && loginBean.httpCheck()) {
                        PreferenceUtils.setPrefString(InfoEditUI.this, "LOGIN_USER", loginBean.object);
                        MyApplication.curUser = loginBean.info;
                        // initLayout redraws every field from the new curUser, so the edited row
                        // shows the server's value, not the typed one.
                        initLayout();
                    } else
                        showFailureTost(result, loginBean, "修改失败");
                } else
                    showFailureTost(result, updateBean, "修改失败");
            }
        });
    }

    @OnClick({R.id.btnAvatar, R.id.btnShanchang, R.id.btnBeijing, R.id.btnEmail, R.id.btnPhone, R.id.btnAddress, R.id.btnName,
            R.id.btnSex, R.id.btnHospital,R.id.btn_forget_password})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnAvatar:
                photoManager.showImageCutDialog();
                break;
            case R.id.btnShanchang:
                intent = new Intent(this, EditUI.class);
                // EditUI receives the key and the current value. A returned event with the same
                // key is turned into an update by onEventMainThread.
                intent.putExtra("EVENT_KEY", new EventMsg(GOOTAT, MyApplication.curUser.getGoodat()));
                intent.putExtra("TITLE", "擅长");
                startActivity(intent);
                break;
            case R.id.btnBeijing:
                intent = new Intent(this, EditUI.class);
                intent.putExtra("EVENT_KEY", new EventMsg(BACKGROUND, MyApplication.curUser.getBackground()));
                intent.putExtra("TITLE", "医学背景");
                startActivity(intent);
                break;
            case R.id.btnEmail:
                intent = new Intent(this, EditUI.class);
                intent.putExtra("EVENT_KEY", new EventMsg(EMAIL, MyApplication.curUser.getEmail()));
                // Only the email and phone edits send INPUT_TYPE; the other fields send no input
                // type.
                intent.putExtra("INPUT_TYPE", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                intent.putExtra("TITLE", "邮箱");
                startActivity(intent);
                break;
            case R.id.btnPhone:
                intent = new Intent(this, EditUI.class);
                intent.putExtra("EVENT_KEY", new EventMsg(PHONE, MyApplication.curUser.getPhone()));
                intent.putExtra("INPUT_TYPE", InputType.TYPE_CLASS_PHONE);
                intent.putExtra("TITLE", "电话");
                startActivity(intent);
                break;
            case R.id.btnName:
                intent = new Intent(this, EditUI.class);
                intent.putExtra("EVENT_KEY", new EventMsg(NICKNAME, MyApplication.curUser.getNickname()));
                intent.putExtra("TITLE", "姓名");
                startActivity(intent);
                break;
            case R.id.btnAddress:
                // Built once and reused on later taps, so the result listener below is attached
                // only on the first tap.
                if (addressDialog == null) {
                    addressDialog = new AddressDialog(this, 3);
                    addressDialog.setCanLoop(false);
                    addressDialog.setTitle("所在地");
                    addressDialog.setChooseResult(new AddressDialog.ChooseResult() {
                        @Override
                        public void result(Address province, Address.CityBean city, Address.CityBean.RegionBean region) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("doctorId", MyApplication.curUser.getId());
                            // A region without an id falls back to the city. For example, city 101
                            // with an empty region id sends areaId 101, while region 10101 sends
                            // 10101.
                            if (TextUtils.isEmpty(region.getId()))
                                params.put("areaId", city.getId());
                            else
                                params.put("areaId", region.getId());
                            update(params);
                        }
                    });
                }
                addressDialog.show();
                break;
            case R.id.btn_forget_password:
                Intent intent1 = new Intent(this, ForgetPassUI.class);
                // Opens the screen with the xiugaimima extra set to true.
                intent1.putExtra("xiugaimima", true);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Created lazily in onViewClicked; it stays null until the address row is first tapped.
     */
    private AddressDialog addressDialog;

}
