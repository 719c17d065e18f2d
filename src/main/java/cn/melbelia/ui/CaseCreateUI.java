/*
 * A screen for filling in and submitting a patient case for discussion: department, age, sex,
 * affected eye, vision, history and discussion request, plus images. Fields start from a draft
 * saved with Hawk, then are overridden by case data passed in the intent, and the draft is saved
 * again on every onStop. Picker dialogs, editor screens and the image chooser report back through
 * callbacks and EventBus events that update both the fields and the views. Submitting validates
 * the fields, compresses local photos, uploads them one at a time, then posts the case with the
 * returned image ids and opens the doctor-choice screen.
 */
package cn.melbelia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.melbelia.adapter.UploadImageAdapter;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.CreateHistoryBean;
import cn.melbelia.bean.EventCase;
import cn.melbelia.bean.EventChooseBean;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.EventMsg;
import cn.melbelia.bean.HospitalBean;
import cn.melbelia.bean.UpLoadBean;
import cn.melbelia.dialog.EyesVisionDialog;
import cn.melbelia.dialog.SelectDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.ImageCutManager;
import cn.melbelia.utils.BitmapUtils;
import cn.melbelia.utils.FileUtils;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.view.MyGridView;
import cn.talvorix.app.doctor.R;

import com.aigestudio.wheelpicker.WheelPicker;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CaseCreateUI extends ActionBarUI {

    @BindView(R.id.tv_sub)
    TextView tvSub;
    @BindView(R.id.check_man)
    RadioButton check_man;
    @BindView(R.id.check_woman)
    RadioButton check_woman;
    @BindView(R.id.check_eyesLeft)
    RadioButton checkEyesLeft;
    @BindView(R.id.check_eyesRight)
    RadioButton checkEyesRight;
    @BindView(R.id.check_eyesTwo)
    RadioButton checkEyesTwo;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.tv_vision)
    TextView tvVision;
    @BindView(R.id.tv_case)
    TextView tvCase;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.gridview)
    MyGridView gridview;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Chosen sub-specialty; null until restored, passed in or picked, and rightClick refuses to
     * submit while it is null.
     */
    private HospitalBean.Hospital departments;
    private String age, huanyan, left, right, bingshi, yantaoContent;//就诊人数据
    /**
     * Sent as parentSynergyId only when non-empty.
     */
    public String synergyId;
    /**
     * 0 means not chosen yet, 1 male, 2 female; rightClick rejects 0.
     */
    private int sex;
    /**
     * Image ids already on the server, from the intent or the draft; they count toward nothing in
     * MAX_SIZE and are joined before successPhoto in getUploadPaths.
     */
    private List<String> images;
    private SelectDialog ageDialog;
    private EyesVisionDialog visionDialog;
    private UploadImageAdapter adapter;
    private final String EVENT_BINGSHI = "EVENT_BINGSHI";
    private final String EVENT_YANTAONEIRONG = "EVENT_YANTAONEIRONG";
    private ImageCutManager imageManager;
    /**
     * Upper limit on local photos, enforced in photoResult and passed to the adapter and the image
     * chooser.
     */
    private int MAX_SIZE = 30;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Local file paths of photos still to be compressed and uploaded.
     */
    private ArrayList<String> photosPath = new ArrayList<>();
    /**
     * Cleared while a submit is in flight so repeated taps on the next button start no second
     * upload chain.
     */
    private boolean canClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_case_create);
        ButterKnife.bind(this);
        // Hawk must be initialised before getCache reads the draft on the next lines.
        Hawk.init(this).build();
        showBack(true, 0);
        showTitle(true, "发起研讨");
        showRightText(true, "下一步");
        // The draft is loaded first and initLayout runs after it, so intent data overwrites any
        // cached value it also sets.
        getCache();
        initLayout();
        imageManager = new ImageCutManager(this);
        imageManager.setCutResultListener(cutResultListener);
        // Created after both loaders, so it receives whichever images list they left, possibly
        // null.
        adapter = new UploadImageAdapter(this, MAX_SIZE, images, photosPath, gridImageListener);
        gridview.setAdapter(adapter);
        EventBus.getDefault().register(this);
    }

    /**
     * Fills the fields from a CaseBean.Cottoms passed as the params extra; without it the draft
     * values stay as they are. Html.fromHtml turns the stored history and request back into plain
     * text.
     */
    private void initLayout() {
        CaseBean.Cottoms params = (CaseBean.Cottoms) getIntent().getSerializableExtra("params");
        if (params == null) {
            return;
        }
        synergyId = params.parentSynergyId;
        if (departments == null) {
            departments = new HospitalBean.Hospital();
        }
        departments.id = params.departmentId;
        departments.name = params.departmentName;
        tvSub.setText(departments.name);
        age = params.age;
        sex = params.sex;
        huanyan = params.huanyan;
        left = params.shiliQingkL;
        right = params.shiliQingkR;
        bingshi = Html.fromHtml(params.buchong).toString();
        yantaoContent = Html.fromHtml(params.yaoqiu).toString();
        images = params.images;
        tvAge.setText(age);
        if (sex == 1) {
            check_man.setChecked(true);
        } else if (sex == 2) {
            check_woman.setChecked(true);
        }
        // These literals are the texts compared against huanyan, which onCheckedChanged takes from
        // the radio buttons' labels.
        switch (huanyan) {
            case "双眼":
                checkEyesTwo.setChecked(true);
                break;
            case "左眼":
                checkEyesLeft.setChecked(true);
                break;
            case "右眼":
                checkEyesRight.setChecked(true);
                break;
        }
        tvVision.setText("左眼:" + left + "\t\t右眼:" + right);
        tvCase.setText(bingshi == null ? "" : bingshi);
        tvContent.setText(yantaoContent == null ? "" : yantaoContent);
    }

    /**
     * Restores the draft field by field; a null cached field leaves the current value untouched,
     * while sex is always copied, so a draft without sex resets it to the cached 0.
     */
    private void getCache() {
        CaseBean.CaseCreateCache cache = Hawk.get("CaseCreateCache", null);
        if (cache == null) {
            return;
        }
        if (departments == null) {
            departments = new HospitalBean.Hospital();
        }
        // The department id and name are copied separately, so a draft holding only one of them
        // still updates that one.
        if (cache.departmentId != null) {
            departments.id = cache.departmentId;
        }
        if (cache.departmentName != null) {
            departments.name = cache.departmentName;
        }
        if (departments.name != null) {
            tvSub.setText(departments.name);
        }
        if (cache.age != null) {
            age = cache.age;
        }
        sex = cache.sex;
        if (cache.huanyan != null) {
            huanyan = cache.huanyan;
        }
        if (cache.shiliQingkL != null) {
            left = cache.shiliQingkL;
        }
        if (cache.shiliQingkR != null) {
            right = cache.shiliQingkR;
        }
        if (cache.buchong != null) {
            bingshi = Html.fromHtml(cache.buchong).toString();
        }
        if (cache.yaoqiu != null) {
            yantaoContent = Html.fromHtml(cache.yaoqiu).toString();
        }
        if (cache.images != null) {
            images = cache.images;
        }
        if (age != null) {
            tvAge.setText(age);
        }
        if (sex == 1) {
            check_man.setChecked(true);
        } else if (sex == 2) {
            check_woman.setChecked(true);
        }
        if (huanyan != null) {
            switch (huanyan) {
                case "双眼":
                    checkEyesTwo.setChecked(true);
                    break;
                case "左眼":
                    checkEyesLeft.setChecked(true);
                    break;
                case "右眼":
                    checkEyesRight.setChecked(true);
                    break;
            }
        }
        // The vision text is shown when at least one eye has a value.
        if (left != null || right != null) {
            tvVision.setText("左眼:" + left + "\t\t右眼:" + right);
        }
        tvCase.setText(bingshi == null ? "" : bingshi);
        tvContent.setText(yantaoContent == null ? "" : yantaoContent);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the image manager handle camera or crop results that come back to this activity.
        imageManager.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEventMainThread(EventCase event) {
        // The case is published, so its draft is done with.
        Hawk.delete("CaseCreateCache");
        finish();
    }

    /**
     * The chooser returns its full selection, so the local list is replaced rather than appended
     * to. The 100 ms delay gives the grid time to lay out the new items before scrolling to the
     * bottom.
     */
    @Subscribe
    public void onEventMainThread(EventImageChoose event) {
        String key = event.key;
        if (key.equals("IMAGE_CHOOSE_FINISH")) {
            photosPath.clear();
            photosPath.addAll(event.paths);
            adapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100);
        }
    }

    /**
     * Receives the sub-specialty picked in CaseSubSpecialtyUI and replaces the whole department
     * object.
     */
    @Subscribe
    public void onEventMainThread(EventChooseBean event) {
        String eventKey = event.eventKey;
        if (eventKey.equals("EVENT_DEPARTMENTS")) {
            departments = (HospitalBean.Hospital) event.data;
            tvSub.setText(departments.name);
        }
    }

    /**
     * EditUI posts the edited text back with the key it was given in onViewClicked, which selects
     * the field to update.
     */
    @Subscribe
    public void onEventMainThread(EventMsg event) {
        String key = event.key;
        switch (key) {
            case EVENT_BINGSHI:
                tvCase.setText(event.msg == null ? "" : event.msg);
                bingshi = event.msg;
                break;
            case EVENT_YANTAONEIRONG:
                tvContent.setText(event.msg == null ? "" : event.msg);
                yantaoContent = event.msg;
                break;
        }
    }

    /**
     * Bridges the image manager to this screen: the gallery path opens ImageChooseUI with the
     * current selection, and a single captured photo is appended here.
     */
    private ImageCutManager.CutResultListener cutResultListener = new ImageCutManager.CutResultListener() {
        @Override
        public boolean goImageChooseUI() {
            Intent intent = new Intent(CaseCreateUI.this, ImageChooseUI.class);
            intent.putExtra("CHOOSE_EVENT", new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, MAX_SIZE, photosPath));
            startActivity(intent);
            return true;
        }

        @Override
        public void photoResult(String tag) {
            // Only local photos are counted, so with 30 paths already present the new one is
            // rejected with a toast.
            if (photosPath.size() == MAX_SIZE) {
                showToast("不能添加更多图片了");
                return;
            }
            photosPath.add(tag);
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * The adapter shows server images and local photos together and tells delete which list the
     * position belongs to.
     */
    private UploadImageAdapter.GridListener gridImageListener = new UploadImageAdapter.GridListener() {
        @Override
        public void delete(boolean isImage, int position) {
            if (isImage) {
                images.remove(position);
            } else {
                photosPath.remove(position);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void add() {
            imageManager.showImageCutDialog();
        }
    };


    private File[] thumbFiles;

    /**
     * Compresses each local photo into a new cache file and stores them in thumbFiles in the same
     * order as photosPath. Returns true with thumbFiles null when there are no photos. On the
     * first failure it returns false, leaving earlier thumbnails in the array so deleteThumb can
     * remove them.
     */
    private boolean thumbFiles() {
        deleteThumb();
        if (photosPath.size() == 0) {
            return true;
        }
        thumbFiles = new File[photosPath.size()];
        for (int i = 0; i < photosPath.size(); i++) {
            File file = new File(photosPath.get(i));
            // The name adds the index to the current millisecond count numerically, e.g. 1000 + 2
            // gives 1002.jpg, so files made in one pass get different names.
            String thumbPath = FileUtils.getSdCacheFilePath(FileUtils.THUMB, System.currentTimeMillis() + i + ".jpg");
            if (!BitmapUtils.compressBitmap(file, thumbPath)) {
                return false;
            }
            thumbFiles[i] = new File(thumbPath);
        }
        return true;
    }

    /**
     * Removes any thumbnails from the last pass and forgets them; null slots left by a failed
     * compression are skipped.
     */
    private void deleteThumb() {
        if (thumbFiles == null) {
            return;
        }
        for (File file : thumbFiles) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        thumbFiles = null;
    }

    /**
     * Server ids of the uploaded thumbnails, in upload order; rightClick clears it before each
     * submit.
     */
    private List<String> successPhoto = new ArrayList<>();

    /**
     * One link in a sequential upload chain: each callback knows the index of the thumbnail it
     * uploaded and, on success, starts the upload of the next index.
     */
    private class UpLoadHttpCallBack implements HttpCallBack {

        public int position;

        private UpLoadHttpCallBack(int position) {
            this.position = position;
        }

        @Override
        public void result(boolean success, String result) {
            UpLoadBean bean = JsonUtil.getBean(result, UpLoadBean.class);
            // With three thumbnails, callbacks 0 and 1 each add an id and post the next upload;
            // callback 2 brings the count to 3, equal to thumbFiles.length, and the case is
            // created.
            if (success && bean != null && bean.httpCheck()) {
                successPhoto.add(bean.object);
                //执行下一个图片
                if (successPhoto.size() == thumbFiles.length) {
                    deleteThumb();
                    caseCreate();
                    return;
                } else {
                    // The next request is posted to the main-thread handler instead of being sent
                    // from inside this callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> photos = new HashMap<>();
                            photos.put("file", thumbFiles[position + 1]);
                            postDialogRequest(true, false, "http://api.example/xietong/api/common/upload.json", photos, new UpLoadHttpCallBack(position + 1));
                        }
                    });
                    return;
                }
            } else {
                // On any failed upload the chain stops: ids gathered so far stay in successPhoto
                // until the next submit clears them, and the thumbnails are deleted.
                showFailureTost(result, bean, "图片上传失败");
                closeLoadingDialog();
                deleteThumb();
            }
        }
    }

    /**
     * Joins server images then new upload ids into one comma-separated string, e.g. [a] and [b]
     * build ",a,b" and return "a,b"; with nothing to join it returns null.
     */
    private String getUploadPaths() {
        //服务器返回的
        String images = "";
        if (this.images != null && this.images.size() > 0) {
            for (String temp : this.images) {
                images += "," + temp;
            }
        }
        //上传图片的
        if (successPhoto.size() > 0) {
            for (String temp : successPhoto) {
                images += "," + temp;
            }
        }
        return TextUtils.isEmpty(images) ? null : images.substring(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on every stop keeps the draft current whenever the user leaves the screen.
        putCache();
    }

    /**
     * Posts the case with the current field values and any image ids. On success it opens
     * ChooseDoctorUI2 with the returned diagnoseId; on failure it re-enables the next button and
     * shows the error.
     */
    private void caseCreate() {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(synergyId)) {
            params.put("parentSynergyId", synergyId);
        }
        params.put("departmentId", departments.id);
        params.put("age", age);
        params.put("sex", sex);//1：男士，2，女士
        params.put("fabingYanbie", huanyan);
        params.put("shiliQingkL", left);
        params.put("shiliQingkR", right);
        params.put("buchong", bingshi);
        params.put("yaoqiu", yantaoContent);
        String images = getUploadPaths();
        // The images parameter is omitted entirely when there are no images.
        if (!TextUtils.isEmpty(images)) {
            params.put("images", images);
        }
        postDialogRequest(true, requestTime, "http://api.example/xietong/api/synergy/cottoms/save.json", params, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                // Thumbnails are deleted whether the save worked or not.
                deleteThumb();
                CreateHistoryBean bean = JsonUtil.getBean(result, CreateHistoryBean.class);
                if (!success || bean == null || bean.object == null || !bean.httpCheck()) {
                    canClick = true;
                    showFailureTost(result, bean, "创建病例失败");
                    return;
                }
                Intent intent = new Intent(CaseCreateUI.this, ChooseDoctorUI2.class);
                intent.putExtra("DIAGNOSE_ID", bean.object.diagnoseId);
                startActivity(intent);
            }
        });
    }

    /**
     * Merges the current values into the stored draft: null fields keep their earlier cached value
     * rather than clearing it, while sex is always overwritten.
     */
    private void putCache() {
        CaseBean.CaseCreateCache cache = Hawk.get("CaseCreateCache", new CaseBean.CaseCreateCache());
        if (synergyId != null) {
            cache.parentSynergyId = synergyId;
        }
        if (departments != null && departments.id != null) {
            cache.departmentId = departments.id;
        }
        if (departments != null && departments.name != null) {
            cache.departmentName = departments.name;
        }
        if (age != null) {
            cache.age = age;
        }
        cache.sex = sex;
        if (huanyan != null) {
            cache.huanyan = huanyan;
        }
        if (left != null) {
            cache.shiliQingkL = left;
        }
        if (right != null) {
            cache.shiliQingkR = right;
        }
        if (bingshi != null) {
            cache.buchong = bingshi;
        }
        if (yantaoContent != null) {
            cache.yaoqiu = yantaoContent;
        }
        if (images != null) {
            cache.images = images;
        }
        Hawk.put("CaseCreateCache", cache);
    }

    /**
     * Validates fields in a fixed order and stops at the first missing one with a toast, then
     * starts the upload chain or, with no local photos, creates the case directly.
     */
    @Override
    public void rightClick(View v) {
        if (!canClick) {
            return;
        }
        //点击下一步创建发起研讨
        if (departments == null) {
            showToast("请选择亚专科");
            return;
        }
        if (TextUtils.isEmpty(age)) {
            showToast("请选择年龄");
            return;
        }
        if (sex == 0) {
            showToast("请选择性别");
            return;
        }
        if (TextUtils.isEmpty(huanyan)) {
            showToast("请选择患眼");
            return;
        }
        if (TextUtils.isEmpty(left) || TextUtils.isEmpty(right)) {
            showToast("请选择患者视力");
            return;
        }
        if (TextUtils.isEmpty(bingshi)) {
            showToast("请填写病史");
            return;
        }
        if (TextUtils.isEmpty(yantaoContent)) {
            showToast("请填写研讨内容");
            return;
        }
        canClick = false;
        // Dismissing the loading dialog, including through closeLoadingDialog after a failure,
        // makes the button usable again.
        showLoadingDialog(false, false, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canClick = true;
            }
        });
        if (!thumbFiles()) {
            deleteThumb();
            closeLoadingDialog();
            showToast("图片压缩失败");
            return;
        }
        // The upload callback compares this list's size with the thumbnail count, so it must start
        // empty for each submit.
        successPhoto.clear();
        if (thumbFiles != null && thumbFiles.length > 0) {
            Map<String, Object> photos = new HashMap<>();
            photos.put("file", thumbFiles[0]);
            postDialogRequest(true, false, "http://api.example/xietong/api/common/upload.json", photos, new UpLoadHttpCallBack(0));
        } else {
            caseCreate();
        }
    }

    /**
     * Only the newly checked button is acted on; the unchecking call for the previous one in the
     * group is ignored.
     */
    @OnCheckedChanged({R.id.check_man, R.id.check_woman, R.id.check_eyesLeft, R.id.check_eyesRight, R.id.check_eyesTwo})
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            switch (button.getId()) {
                case R.id.check_man:
                    sex = 1;
                    break;
                case R.id.check_woman:
                    sex = 2;
                    break;
                case R.id.check_eyesLeft:
                    // The affected eye is stored as the button's label, the same text the restore
                    // code matches on.
                    huanyan = checkEyesLeft.getText().toString();
                    break;
                case R.id.check_eyesRight:
                    huanyan = checkEyesRight.getText().toString();
                    break;
                case R.id.check_eyesTwo:
                    huanyan = checkEyesTwo.getText().toString();
                    break;
            }
        }
    }

    /**
     * The age and vision dialogs are built on first use and reused afterwards, so later openings
     * keep their listeners and data.
     */
    @OnClick({R.id.btn_sub, R.id.btn_age, R.id.btn_vision, R.id.btn_case, R.id.btn_content})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_sub:
                openUI(CaseSubSpecialtyUI.class);
                break;
            case R.id.btn_age:
                if (ageDialog == null) {
                    ageDialog = new SelectDialog(this, 1);
                    List<String> firstData = new ArrayList<>();
                    // The list runs 0岁, then 1个月 to 12个月, then 1岁 to 120岁, giving 133 entries; the
                    // chosen entry text becomes age.
                    for (int i = 0; i <= 120; i++) {
                        firstData.add(i + "岁");
                        if (i == 0) {
                            for (int j = 1; j <= 12; j++) {
                                firstData.add(j + "个月");
                            }
                        }
                    }
                    ageDialog.setTitle("患者年龄");
                    ageDialog.setData(firstData, null, null);
                    ageDialog.setChooseResult(new SelectDialog.ChooseResult() {
                        @Override
                        public void result(WheelPicker firstWheel, WheelPicker secondWheel, WheelPicker thirdWheel) {
                            age = ageDialog.getChoose(firstWheel);
                            tvAge.setText(age);
                        }
                    });
                }
                ageDialog.show();
                break;
            case R.id.btn_vision:
                if (visionDialog == null) {
                    visionDialog = new EyesVisionDialog(this);
                    visionDialog.setChooseResult(new EyesVisionDialog.ChooseResult() {
                        @Override
                        public void result(String leftResult, String rightResult) {
                            left = leftResult;
                            right = rightResult;
                            tvVision.setText("右眼:" + right + "\t\t左眼:" + left);
                        }
                    });
                }
                visionDialog.show();
                break;
            case R.id.btn_case:
                Intent intent = new Intent(this, EditUI.class);
                intent.putExtra("TITLE", "病史");
                intent.putExtra("NEED_NAVIGATION", true);
                // The editor is given a key and the current text; the edited value comes back as
                // an EventMsg with the same key.
                intent.putExtra("EVENT_KEY", new EventMsg(EVENT_BINGSHI, bingshi));
                startActivity(intent);
                break;
            case R.id.btn_content:
                intent = new Intent(this, EditUI.class);
                intent.putExtra("TITLE", "研讨内容");
                intent.putExtra("NEED_NAVIGATION", true);
                intent.putExtra("EVENT_KEY", new EventMsg(EVENT_YANTAONEIRONG, yantaoContent));
                startActivity(intent);
                break;
        }
    }

}
