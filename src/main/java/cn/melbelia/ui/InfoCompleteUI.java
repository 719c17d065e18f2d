/*
 * Collects a doctor's profile on one screen and posts it in a single request. Text fields come
 * back from EditUI as EventMsg events, and list picks for hospital, department, subspeciality and
 * title come back as EventChooseBean events. Both arrive over EventBus, which is registered in
 * onCreate and unregistered in onDestroy. The avatar goes from ImageCutManager into a square Crop,
 * and a successful crop sets cropPath. Choices depend on each other: area before hospital,
 * hospital before department, department before subspeciality; a new area clears the hospital, and
 * a new hospital or department clears the subspecialities. Submit checks every required field,
 * compresses the avatar into a new file, posts the form, and on success deletes both images and
 * opens a result screen.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.bean.Address;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventChooseBean;
import cn.melbelia.bean.EventMsg;
import cn.melbelia.bean.HospitalBean;
import cn.melbelia.dialog.AddressDialog;
import cn.melbelia.dialog.SelectDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.ImageCutManager;
import cn.melbelia.utils.BitmapUtils;
import cn.melbelia.utils.FileUtils;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.aigestudio.wheelpicker.WheelPicker;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 完善资料
 */
public class InfoCompleteUI extends ActionBarUI {

    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvSex)
    TextView tvSex;
    @BindView(R.id.tvArea)
    TextView tvArea;
    @BindView(R.id.tvHospital)
    TextView tvHospital;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvQQ)
    TextView tvQQ;
    @BindView(R.id.tvSubspeciality)
    TextView tvSubspeciality;
    @BindView(R.id.tvDepartments)
    TextView tvDepartments;

    /**
     * Keys that tag EventMsg results from EditUI. They are final with literal initializers, so
     * they are constants and can serve as case labels in onEventMainThread.
     */
    private final String NAME = "NAME";
    private final String QQ = "QQ";

    private SelectDialog sexDialog;

    private String qq;
    private String nameStr;
    private String sexStr;
    /**
     * Id of the chosen region, or of the city when the region has no id. It stays null until an
     * address is picked, and while null it blocks both the hospital list and submit.
     */
    private String areaId;

    /**
     * Path of the last crop that reported RESULT_OK. While it is null no avatar exists and submit
     * stops at the first check.
     */
    private String cropPath;
    /**
     * Output path of the crop now running. It is copied into cropPath only when the crop succeeds,
     * so a cancelled crop keeps the previous avatar.
     */
    private String pendingCropPath;

    private HospitalBean.Hospital hospital;
    /**
     * Chosen subspecialities. Only each value's name and id are read, joined in the map's
     * iteration order; null means none are chosen.
     */
    private Map<String, HospitalBean.Hospital> subspeciality;
    private HospitalBean.Hospital title;
    private HospitalBean.Hospital departments;

    /**
     * Id passed in by the launching Intent under "id" and sent back unchanged as the "id" request
     * field.
     */
    private String id;

    private AddressDialog addressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_info_complete);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "完善资料");
        id = getIntent().getStringExtra("id");
        photoManager = new ImageCutManager(this);
        // The listener must be in place before the avatar button is used, since photoResult is
        // what starts the crop step.
        photoManager.setCutResultListener(photoResultManager);
        // Registering here and unregistering in onDestroy limits delivery of edit and list results
        // to this activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private ImageCutManager photoManager;
    /**
     * ImageCutManager calls photoResult with the path of the picked image, and it launches a
     * square crop that writes to a new cache file.
     */
    private ImageCutManager.CutResultListener photoResultManager = new ImageCutManager.CutResultListener() {
        @Override
        public void photoResult(String sourcePath) {
            // Each crop gets a fresh timestamped name. Submitting later reads the path of the last
            // successful crop.
            pendingCropPath = FileUtils.getSdCacheFilePath(FileUtils.THUMB, System.currentTimeMillis() + ".jpg");
            Uri sourceUri;
            Uri outUri;
            if (Build.VERSION.SDK_INT < 24) {
                sourceUri = Uri.fromFile(new File(sourcePath));
                outUri = Uri.fromFile(new File(pendingCropPath));
            } else {
                sourceUri = FileProvider.getUriForFile(InfoCompleteUI.this, getPackageName() + ".provider", new File(sourcePath));
                outUri = FileProvider.getUriForFile(InfoCompleteUI.this, getPackageName() + ".provider", new File(pendingCropPath));
            }
            // The crop result comes back to onActivityResult under Crop.REQUEST_CROP.
            Crop.of(sourceUri, outUri).asSquare().start(InfoCompleteUI.this);
        }

        @Override
        public boolean goImageChooseUI() {
            return false;
        }
    };

    @Subscribe
    public void onEventMainThread(EventMsg msg) {
        // Events with any key other than NAME or QQ are ignored.
        switch (msg.key) {
            case NAME:
                nameStr = msg.msg;
                tvName.setText(msg.msg);
                break;
            case QQ:
                qq = msg.msg;
                tvQQ.setText(msg.msg);
                break;
        }
    }

    /**
     * Each key implies the type of data: a Hospital for department, hospital and title, and a Map
     * for subspeciality. A sender that posts another type causes a ClassCastException at the cast.
     */
    @Subscribe
    public void onEventMainThread(EventChooseBean msg) {
        switch (msg.eventKey) {
            case "EVENT_DEPARTMENTS":
                departments = (HospitalBean.Hospital) msg.data;
                tvDepartments.setText(departments.name);
                // Subspecialities belong to a department, so a new department clears them in state
                // and on screen.
                subspeciality = null;
                tvSubspeciality.setText("");
                break;
            case "EVENT_HOSPITAL":
                hospital = (HospitalBean.Hospital) msg.data;
                tvHospital.setText(hospital.name);
                // The department is reset to a fixed entry with id "1", reusing and overwriting
                // any existing object. As a result, after a hospital is picked, departments is
                // never null and the subspeciality button is enabled.
                if (departments == null) {
                    departments = new HospitalBean.Hospital();
                }
                departments.name = "眼科";
                departments.id = "1";
                tvDepartments.setText(departments.name);
                subspeciality = null;
                tvSubspeciality.setText("");
                break;
            case "EVENT_SUBSPECIALITY":
                subspeciality = (Map<String, HospitalBean.Hospital>) msg.data;
                tvSubspeciality.setText(this.getSubspecialityStr());
                break;
            case "EVENT_TITLE":
                title = (HospitalBean.Hospital) msg.data;
                tvTitle.setText(title.name);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop is handled here. Every other result, including a cancelled crop,
        // goes to photoManager for its own camera or gallery requests.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            cropPath = pendingCropPath;
            GlideUtils.loadAvatar(this, cropPath, ivAvatar);
        } else
            photoManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each name is prefixed with "," and the first comma is dropped at the end. For names A and B
     * the loop builds ",A,B", which becomes "A,B"; an empty map gives "".
     */
    public String getSubspecialityStr() {
        if (subspeciality == null) return "";
        String s = "";
        for (Map.Entry<String, HospitalBean.Hospital> entry : subspeciality.entrySet()) {
            s += "," + entry.getValue().name;
        }
        if (s.length() > 0)
            s = s.substring(1);
        return s;
    }
    /**
     * Same join over ids. The result is sent as childDepartmentIds, and an empty string makes
     * submit stop.
     */
    public String getSubspecialityId() {
        if (subspeciality == null) return "";
        String s = "";
        for (Map.Entry<String, HospitalBean.Hospital> entry : subspeciality.entrySet()) {
            s += "," + entry.getValue().id;
        }
        if (s.length() > 0)
            s = s.substring(1);
        return s;
    }

    @OnClick({R.id.btnArea, R.id.btnAvatar, R.id.btnHospital, R.id.btnTitle, R.id.btnName, R.id.btnQQ, R.id.btnSubspeciality, R.id.btnSex, R.id.btnSubmit, R.id.btnDepartments})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnAvatar:
                photoManager.showImageCutDialog();
                break;
            case R.id.btnArea:
                // The dialog is built once and reused, so its settings and listener are applied
                // only on first use.
                if (addressDialog == null) {
                    addressDialog = new AddressDialog(this, 3);
                    addressDialog.setTitle("医院精确地址");
                    addressDialog.setCanLoop(false);
                    addressDialog.setChooseResult(new AddressDialog.ChooseResult() {
                        @Override
                        public void result(Address province, Address.CityBean cityBean, Address.CityBean.RegionBean regionBean) {
                            if (TextUtils.isEmpty(regionBean.getId())) {
                                tvArea.setText(regionBean.getFullName());
                            } else
                                tvArea.setText(regionBean.getFullName());
                            Log.d("address", "province.getId=" + province.getId());
                            Log.d("address", "city.getId=" + cityBean.getId());
                            Log.d("address", "area.getId=" + regionBean.getId());
                            // The region id is preferred; when it is empty, the city id is used as
                            // the area.
                            if (!TextUtils.isEmpty(regionBean.getId()))
                                areaId = regionBean.getId();
                            else
                                areaId = cityBean.getId();
                            // A new area invalidates the chosen hospital, so the hospital must be
                            // picked again. Department and subspeciality are left as they are.
                            hospital = null;
                            tvHospital.setText("");
                        }
                    });
                }
                addressDialog.show();
                break;
            case R.id.btnHospital:
                // A hospital can only be listed once an area exists, since its id goes to
                // HospitalListUI under AREA_ID.
                if (areaId == null) {
                    showToast("请选择您的医院精确地址");
                    return;
                }
                Intent intent = new Intent(this, HospitalListUI.class);
                intent.putExtra("AREA_ID", areaId);
                startActivity(intent);
                break;
            case R.id.btnDepartments:
                if (hospital == null) {
                    showToast("请先选择医院");
                    return;
                }
                startActivity(new Intent(this, DepartmentsListUI.class));
                break;
            case R.id.btnTitle:
                openUI(TitleListUI.class);
                break;
            case R.id.btnName:
                intent = new Intent(this, EditUI.class);
                // EditUI receives the current value, or "" when none is set yet. The NAME key
                // matches the case in onEventMainThread that stores the edited text.
                intent.putExtra("EVENT_KEY", new EventMsg(NAME, nameStr == null ? "" : nameStr));
                intent.putExtra("TITLE", "姓名");
                startActivity(intent);
                break;
            case R.id.btnQQ:
                intent = new Intent(this, EditUI.class);
                intent.putExtra("EVENT_KEY", new EventMsg(QQ, qq == null ? "" : qq));
                intent.putExtra("TITLE", "邮箱");
                // The QQ key is used here for a field titled as email, with the email input type.
                // Its reply fills qq, which is optional on submit.
                intent.putExtra("INPUT_TYPE", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                startActivity(intent);
                break;
            case R.id.btnSex:
                if (sexDialog == null) {
                    sexDialog = new SelectDialog(this, 1);
                    List<String> sexList = new ArrayList<>();
                    sexList.add("男");
                    sexList.add("女");
                    sexDialog.setTitle("请选择性别");
                    sexDialog.setCanLoop(false);
                    sexDialog.setData(sexList, null, null);
                    sexDialog.setChooseResult(new SelectDialog.ChooseResult() {
                        @Override
                        public void result(WheelPicker firstWheel, WheelPicker secondWheel, WheelPicker thirdWheel) {
                            // Any choice other than the first item maps to "2". sexStr stays null
                            // until a choice is made, and submit checks for that.
                            String item = sexDialog.getChoose(firstWheel);
                            if ("男".equals(item))
                                sexStr = "1";
                            else
                                sexStr = "2";
                            tvSex.setText(item);
                        }
                    });
                }
                sexDialog.show();
                break;
            case R.id.btnSubspeciality:
                // Subspecialities are listed per department, so the department id is passed under
                // "id".
                if (departments == null) {
                    showToast("请先选择科室");
                    return;
                }
                intent = new Intent(this, SubspecialityListUI.class);
                intent.putExtra("id", departments.id);
                startActivity(intent);
                break;
            case R.id.btnSubmit:
                // Checks follow the order of the form and stop at the first missing field with a
                // toast. Only qq may be left empty.
                if (cropPath == null) {
                    showToast("请先上传头像");
                    return;
                }
                if (nameStr == null) {
                    showToast("请填写您的姓名");
                    return;
                }
                if (sexStr == null) {
                    showToast("请选择您的性别");
                    return;
                }
                if (areaId == null) {
                    showToast("请选择您的医院精确地址");
                    return;
                }
                if (hospital == null) {
                    showToast("请选择您所在的医院");
                    return;
                }
                if (departments == null) {
                    showToast("请选择您所在的科室");
                    return;
                }
                if (title == null) {
                    showToast("请选择您的职称");
                    return;
                }

                String childDepartmentIds = getSubspecialityId();
                if (TextUtils.isEmpty(childDepartmentIds)) {
                    showToast("请选择您的亚专科");
                    return;
                }
                showLoadingDialog(false, false, null);
                // The compressed avatar goes to a second timestamped file, leaving the crop file
                // untouched so a failed request can be submitted again.
                final String goalPath = FileUtils.getSdCacheFilePath(FileUtils.THUMB, System.currentTimeMillis() + ".jpg");
                boolean result = BitmapUtils.compressBitmap(new File(cropPath), goalPath);
                if (!result) {
                    showToast("头像压缩失败");
                    // No request will be made after this point, so the loading dialog shown above
                    // must be closed here.
                    closeLoadingDialog();
                    return;
                }
                Map<String, Object> param = new HashMap<>();
                param.put("id", id);
                param.put("nickname", nameStr);
                param.put("hospitalId", hospital.id);
                param.put("avatar", new File(goalPath));
                param.put("sex", sexStr);
                param.put("deparmentId", departments.id);
                param.put("childDepartmentIds", childDepartmentIds);
                param.put("titleId", title.id);
                param.put("areaId", areaId);
                // The qq field is sent only when it is non-empty; otherwise the key is left out
                // entirely.
                if (!TextUtils.isEmpty(qq))
                    param.put("qq", qq);

                postDialogRequest(true, "http://doctor.example/xietong/api/info/complete.json", param, new HttpCallBack() {
                    @Override
                    public void result(boolean success, String result) {
                        BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                        // Success needs all three: a transport success, a body that parses as
                        // BaseBean, and a passing httpCheck. Anything else shows the failure with
                        // a default message.
                        if (success && baseBean != null && baseBean.httpCheck()) {
                            // Both temporary images are deleted only after success. On failure
                            // cropPath still points to an existing file, so submit can run again.
                            File goalFile = new File(goalPath);
                            File cropFile = new File(cropPath);
                            if (goalFile.exists()) {
                                goalFile.delete();
                            }
                            if (cropFile.exists()) {
                                cropFile.delete();
                            }
                            Intent intent = new Intent(InfoCompleteUI.this, MessageResultUI.class);
                            intent.putExtra("TITLE_ACTIONBAR", "提交审核");
                            intent.putExtra("MESSAGE", "您的资料已提交，请耐心等待工作人员的审核，审核结果将以短信形式通知您。");
                            startActivity(intent);
                            // Finishing removes the form from the back stack, so back from the
                            // result screen does not return to it.
                            finish();
                        } else
                            showFailureTost(result, baseBean, "资料提交失败");
                    }
                });
                break;
        }
    }
}
