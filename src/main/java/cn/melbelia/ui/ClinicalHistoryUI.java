/*
 * Builds and submits an eye-case record, either as a new case or as an edit of an existing one,
 * chosen by whether a DIAGNOSE_ID extra arrived. Picker dialogs, radio groups and EditUI results
 * (returned over EventBus) write each answer into both the server-shaped info object and the
 * serializable Params object. On save, new cases compress and upload local photos one at a time,
 * then post the form, while edits post info together with the compressed files in a single
 * request. Temporary thumbnails are deleted after each request, and the canClick flag blocks a
 * second save while the loading dialog is open.
 */
package cn.melbelia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.UploadImageAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.CreateHistoryBean;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.EventMsg;
import cn.melbelia.bean.UpLoadBean;
import cn.melbelia.bean.ZhenDuanDetailsBean;
import cn.melbelia.dialog.EyesVisionDialog;
import cn.melbelia.dialog.SelectDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.ImageCutManager;
import cn.melbelia.utils.BitmapUtils;
import cn.melbelia.utils.FileUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/****
 * 患者病例页面（新建或编辑）
 * 
 */
public class ClinicalHistoryUI extends ActionBarUI {

    /**
     * Shows server images and local photo paths through an UploadImageAdapter, which is only set
     * once the new-case branch runs or the detail request has answered.
     */
    @BindView(R.id.gridview)
    GridView gridview;
    @BindView(R.id.check_man)
    RadioButton checkMan;
    @BindView(R.id.check_woman)
    RadioButton checkWoman;
    @BindView(R.id.group_sex)
    RadioGroup groupSex;
    @BindView(R.id.check_eyesLeft)
    RadioButton checkEyesLeft;
    @BindView(R.id.check_eyesTwo)
    RadioButton checkEyesTwo;
    @BindView(R.id.check_eyesRight)
    RadioButton checkEyesRight;
    @BindView(R.id.group_eyes)
    RadioGroup groupEyes;
    @BindView(R.id.content_layout)
    LinearLayout contentLayout;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tv_zhusu)
    TextView tvZhusu;
    @BindView(R.id.tv_illness)
    TextView tvIllness;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.tv_vision)
    TextView tvVision;
    @BindView(R.id.tv_time)
    TextView tvTime;

    // 从编辑页面选择事件返回的key
    private final String EVENT_ZHUSHU = "EVENT_ZHUSHU", EVENT_JIBING = "EVENT_JIBING";
    /**
     * Stays null in edit mode until loadData succeeds, so the grid and image callbacks have no
     * adapter before then.
     */
    private UploadImageAdapter adapter;
    // 传递过来的有值时，显示历史病例，否则可编辑新建病例
    private String diagnoseId;
    /**
     * In new-case mode this is a blank object that still receives every picker result. In edit
     * mode it comes from the server and is what saveClinical sends.
     */
    private ZhenDuanDetailsBean.ZhenDuanInfo info;
    // 添加治疗图片
    private ArrayList<String> photosPath = new ArrayList<>();
    /**
     * Owns the camera/crop flow and needs every activity result forwarded to it from
     * onActivityResult.
     */
    private ImageCutManager imageManager;
    // 上传成功的图片
    private List<String> successPhoto = new ArrayList<>();
    /**
     * Compressed copies of photosPath, where slot i matches photo i; null when there are no local
     * photos or after deleteThumb has run.
     */
    private File[] thumbFiles;
    // 最大图片选择数量
    private int MAX_SIZE = 9;
    //病例对象
    private Params params = new Params();


    /**
     * Cleared when a save starts and set again only when the loading dialog is dismissed.
     */
    private boolean canClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_clinical_history);
        // Views are bound here, before the listener registration and text setters below touch
        // them.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "患者病例");
        showRightText(true, "保存");

        // A null value selects new-case mode; any value makes this an edit of that server record.
        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");

        // Registered before the prefill below, so each setChecked call there also fires this
        // listener and writes the same value back into info and params.
        groupSex.setOnCheckedChangeListener(checkChangeListener);
        groupEyes.setOnCheckedChangeListener(checkChangeListener);

        // Matched by the unregister in onDestroy; the two onEventMainThread methods only receive
        // events while registered.
        EventBus.getDefault().register(this);

        imageManager = new ImageCutManager(this);
        imageManager.setCutResultListener(cutResultListener);

        if (diagnoseId == null) {
            // 新建病例
            info = new ZhenDuanDetailsBean.ZhenDuanInfo();
            contentLayout.setVisibility(View.VISIBLE);
            // Prefill handed over by another screen, so a case can be reopened with its earlier
            // answers before it is saved.
            Params p = (Params) getIntent().getSerializableExtra("create");
            if (p != null) {
                // 跳转过来的病例数据
                params = p;
                tvAge.setText(params.age);
                if (params.sex == 1) {
                    checkMan.setChecked(true);
                } else if (params.sex == 2) {
                    checkWoman.setChecked(true);
                }
                // The eye side is stored as a button's label text, so it is restored only when the
                // stored string equals a label exactly; otherwise no eye button is checked.
                if (checkEyesLeft.getText().equals(params.fabingYanbie)) {
                    checkEyesLeft.setChecked(true);
                } else if (checkEyesRight.getText().equals(params.fabingYanbie)) {
                    checkEyesRight.setChecked(true);
                } else if (checkEyesTwo.getText().equals(params.fabingYanbie)) {
                    checkEyesTwo.setChecked(true);
                }
                tvVision.setText("左眼:" + params.shiliQingkL + "\t\t右眼:" + params.shiliQingkR);
                tvTime.setText(params.fabingShijian);
                tvIllness.setText(params.deguoJibing);
                tvZhusu.setText(params.bingMiaoshu);
                // Replaces the list instance, so the adapter created next shares the list carried
                // in Params.
                photosPath = params.photosPath;
            }
            // New cases have no server images, so only local paths feed the grid.
            adapter = new UploadImageAdapter(this, MAX_SIZE, null, photosPath, gridImageListener);
            gridview.setAdapter(adapter);
        } else {
            // 编辑已有病例
            loadData();
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop and camera results return here and are handed to imageManager, which then reports
        // through cutResultListener.
        imageManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the text edited in EditUI; the key says which field it belongs to, and other keys
     * are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventMsg event) {
        String key = event.key;
        // Switching on a String throws NullPointerException if the event carries a null key.
        switch (key) {
            case EVENT_ZHUSHU:
                // The label shows "" for null, but params keeps the null, so rightClick still
                // treats this field as unfilled.
                tvZhusu.setText(event.msg == null ? "" : event.msg);
                info.setZhusu(event.msg);
                params.bingMiaoshu = event.msg;
                break;
            case EVENT_JIBING:
                tvIllness.setText(event.msg == null ? "" : event.msg);
                info.setDeguoJibing(event.msg);
                params.deguoJibing = event.msg;
                break;
        }
    }

    /**
     * Receives the chooser result started by goImageChooseUI.
     */
    @Subscribe
    public void onEventMainThread(EventImageChoose event) {
        String key = event.key;
        switch (key) {
            case "IMAGE_CHOOSE_FINISH":
                // Clears and refills the same list instead of replacing it, so the adapter that
                // holds it sees the new paths.
                photosPath.clear();
                photosPath.addAll(event.paths);
                adapter.notifyDataSetChanged();
                // Waits 100 ms so the grid can lay out its new rows before the scroll view jumps
                // to the bottom.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 100);
                break;
        }
    }

    /**
     * 历史病例
     */
    private void loadData() {
        // Loads the existing record for edit mode. This local map hides the params field only
        // inside this method.
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("diagnoseId", diagnoseId);
        String url = "http://server.example/xietong/api/diagnose/detail.json";
        postDialogRequest(true, url, params, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                ZhenDuanDetailsBean bean = JsonUtil.getBean(result, ZhenDuanDetailsBean.class);
                // On any failure the content layout stays hidden and the adapter stays null, so
                // the screen shows only the toast.
                if (!success || bean == null || !bean.httpCheck()) {
                    showToast(bean == null ? "加载失败" : bean.message);
                    return;
                }

                // The server copy replaces info, and from here on it is the object the pickers and
                // saveClinical work on.
                info = bean.getObject();
                contentLayout.setVisibility(View.VISIBLE);
                initHistoryData();
            }
        });
    }

    /**
     * Copies the loaded record into the widgets, with null text fields shown as empty strings.
     */
    private void initHistoryData() {
        if (info == null) {
            return;
        }
        tvAge.setText(info.getAge() == null ? "" : info.getAge());
        // The sex code is 1 or 2; any other value leaves both buttons unchecked.
        if (info.getSex() == 1) {
            // 男 1  女 2
            checkMan.setChecked(true);
        } else if (info.getSex() == 2) {
            checkWoman.setChecked(true);
        }
        if (checkEyesLeft.getText().equals(info.getHuanyan())) {
            checkEyesLeft.setChecked(true);
        } else if (checkEyesRight.getText().equals(info.getHuanyan())) {
            checkEyesRight.setChecked(true);
        } else if (checkEyesTwo.getText().equals(info.getHuanyan())) {
            checkEyesTwo.setChecked(true);
        }
        tvVision.setText("左眼:" + info.getShiliQingkL() + "\t\t右眼:" + info.getShiliQingkR());
        tvTime.setText(info.getFabingshijian() == null ? "" : info.getFabingshijian());
        tvIllness.setText(info.getDeguoJibing() == null ? "" : info.getDeguoJibing());
        tvZhusu.setText(info.getZhusu() == null ? "" : info.getZhusu());
        // Server images and local photos are passed as separate lists, so the delete callback is
        // told which list a position belongs to.
        adapter = new UploadImageAdapter(this, MAX_SIZE, info.getImages(), photosPath, gridImageListener);
        gridview.setAdapter(adapter);
    }

    /**
     * 新建病例
     */
    private void createClinical() {
        // Sends a new case from the field Params, reached as this.params because the local map
        // hides it.
        Map<String, Object> params = new HashMap<>();

        params.put("huizhenOpinion", "huizhenOpinion");
        params.put("yaoqiu", "yaoqiu");
        params.put("newOpinion", "newOpinion");
        params.put("description", "description");
        params.put("examine", "examine");
        params.put("mobile", "mobile");
        params.put("requirement", "requirement");
        params.put("shiliQingkA", "shiliQingkA");
        params.put("cengDebing", "cengDebing");
        params.put("deguoJibing", "");

        params.put("doctorId", MyApplication.curUser.getId());
        // The value held in params.deguoJibing goes out under the key buchong, while the
        // deguoJibing key is sent as an empty string.
        params.put("buchong", this.params.deguoJibing);
        params.put("bingMiaoshu", this.params.bingMiaoshu);
        params.put("sex", this.params.sex);
        params.put("age", this.params.age);
        params.put("fabingYanbie", this.params.fabingYanbie);
        params.put("fabingShijian", this.params.fabingShijian);
        params.put("shiliQingkL", this.params.shiliQingkL);
        params.put("shiliQingkR", this.params.shiliQingkR);
        // Comma-joined ids returned by the upload calls, or "" when nothing was uploaded.
        params.put("images", getUploadPaths());
        String url = "http://server.example/xietong/api/synergy/cottoms/save.json";
        postDialogRequest(true, requestTime, url, params, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                // Thumbnails are removed whether or not the request succeeded.
                deleteThumb();
                CreateHistoryBean b = JsonUtil.getBean(result, CreateHistoryBean.class);
                // Success also needs a returned diagnoseId, because the posted Params must carry
                // it.
                if (!success || b == null || b.object == null || b.object.diagnoseId == null || !b.httpCheck()) {
                    showToast(b == null ? getErrorMsg(result, "病例保存失败") : b.message);
                    return;
                }
                // Storing the photo list lets a screen that later reopens this Params show the
                // same images again.
                ClinicalHistoryUI.this.params.photosPath = photosPath;
                ClinicalHistoryUI.this.params.diagnoseId = b.object.diagnoseId;
                // Posts the Params object itself, so only subscribers that take a Params receive
                // it.
                EventBus.getDefault().post(ClinicalHistoryUI.this.params);
                finish();
            }
        });
    }

    /**
     * 更新病例
     */
    private void saveClinical() {
        // Sends an edit built from info and not from params, replacing each null text with ""
        // before it goes out.
        Map<String, Object> params = new HashMap<>();

        params.put("doctorId", MyApplication.curUser.getId());

        params.put("diagnoseId", this.diagnoseId);

        params.put("sex", info.getSex());
        params.put("age", info.getAge() == null ? "" : info.getAge());
        params.put("fabingYanbie", info.getHuanyan() == null ? "" : info.getHuanyan());
        params.put("fabingShijian", info.getFabingshijian() == null ? "" : info.getFabingshijian());
        params.put("deguoJibing", info.getDeguoJibing() == null ? "" : info.getDeguoJibing());
        params.put("bingMiaoshu", info.getZhusu() == null ? "" : info.getZhusu());
        params.put("shiliQingkA", info.getShiliQingkA() == null ? "" : info.getShiliQingkA());
        params.put("shiliQingkL", info.getShiliQingkL() == null ? "" : info.getShiliQingkL());
        params.put("shiliQingkR", info.getShiliQingkR() == null ? "" : info.getShiliQingkR());
        // Server images left after any deletions in the grid, joined with commas.
        params.put("images", getImages());
        // Only set when local photos were compressed; an edit with no new photos sends no files
        // key.
        if (thumbFiles != null) {
            // 有新上传图片，上传到服务器
            params.put("files", thumbFiles);
        }
        String url = "http://server.example/xietong/api/diagnose/cottoms/update.json";
        postDialogRequest(true, requestTime, url, params, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                deleteThumb();
                BaseBean b = JsonUtil.getBean(result, BaseBean.class);
                if (!success || b == null || !b.httpCheck()) {
                    showToast(b == null ? getErrorMsg(result, "病例保存失败") : b.message);
                    return;
                }
                EventBus.getDefault().post("EVENT_UPDATE");
                finish();
            }
        });
    }

    /**
     * Save button handler. It validates, compresses photos, then takes the create path or the edit
     * path.
     */
    @Override
    public void rightClick(View v) {
        if (!canClick) {
            return;
        }
        // Edit mode needs a loaded record; before loadData succeeds, tapping save does nothing.
        if (diagnoseId != null) {
            // 编辑病例
            if (info == null) {
                return;
            }
        } else {
            // 新建病例
            if (params.age == null) {
                showToast("请填写患者年龄");
                return;
            } else if (params.sex == -1) {
                showToast("请选择患者性别");
                return;
            } else if (params.fabingYanbie == null) {
                showToast("请选择患眼");
                return;
            } else if (params.shiliQingkL == null || params.shiliQingkR == null) {
                showToast("请填写患者视力");
                return;
            } else if (params.fabingShijian == null) {
                showToast("请填写患者发病时间");
                return;
            } else if (params.deguoJibing == null) {
                showToast("请填写患者疾病");
                return;
            } else if (params.bingMiaoshu == null) {
                showToast("请填写主诉");
                return;
            }
        }
        // The dismiss listener is the only place canClick is set back, so every path after this
        // line must close the dialog.
        canClick = false;
        showLoadingDialog(false, false, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canClick = true;
            }
        });
        // On a compression failure the thumbnails already made are removed before returning.
        if (!thumbFiles()) {
            deleteThumb();
            closeLoadingDialog();
            showToast("图片压缩失败");
            return;
        }
        if (diagnoseId == null) {
            // 新建病例
            if (thumbFiles != null && thumbFiles.length > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("file", thumbFiles[0]);
                postDialogRequest(true, false, "http://server.example/xietong/api/common/upload.json", params, new UpLoadHttpCallBack(0));
            } else {
                // 没有图片上传
                createClinical();
            }
        } else {
            // 编辑病例
            saveClinical();
        }
    }

    /**
     * Opens pickers or the text editor. Each picker writes its choice into info, params and the
     * label together.
     */
    @OnClick({R.id.btn_age, R.id.btn_vision, R.id.btn_time, R.id.btn_illness, R.id.btn_zhusu})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_age:
                // Built once and reused, so the list and callback are set up only on the first
                // tap.
                if (ageDialog == null) {
                    ageDialog = new SelectDialog(ClinicalHistoryUI.this, 1);
                    List<String> list = new ArrayList<>();
                    // Produces "0岁", then "1个月" to "12个月", then "1岁" to "100岁", for 113 entries in
                    // all.
                    for (int i = 0; i <= 100; i++) {
                        list.add(i + "岁");
                        if (i == 0) {
                            for (int j = 1; j <= 12; j++) {
                                list.add(j + "个月");
                            }
                        }
                    }
                    ageDialog.setTitle("患者年龄");
                    ageDialog.setData(list, null, null);
                    ageDialog.setChooseResult(new SelectDialog.ChooseResult() {
                        @Override
                        public void result(WheelPicker date, WheelPicker curTime, WheelPicker wheelPicker3) {
                            // The wheel's selected string is stored as it is, unit suffix
                            // included.
                            String age = ageDialog.getChoose(date);
                            info.setAge(age);
                            tvAge.setText(age);
                            params.age = age;
                        }
                    });
                }
                ageDialog.show();

                break;
            case R.id.btn_vision:
                if (visionDialog == null) {
                    visionDialog = new EyesVisionDialog(ClinicalHistoryUI.this);
                    visionDialog.setChooseResult(new EyesVisionDialog.ChooseResult() {
                        @Override
                        public void result(String left, String right) {
                            info.setShiliQingkL(left);
                            info.setShiliQingkR(right);
                            params.shiliQingkL = left;
                            params.shiliQingkR = right;
                            tvVision.setText("左眼:" + left + "\t\t右眼:" + right);
                        }
                    });
                }
                visionDialog.show();
                break;
            case R.id.btn_time:
                if (timeDialog == null) {
                    timeDialog = new SelectDialog(ClinicalHistoryUI.this, 1);
                    List<String> list = new ArrayList<>();
                    // Offers "1月" to "48月", 48 entries.
                    for (int i = 1; i <= 48; i++) {
                        list.add(i + "月");
                    }
                    timeDialog.setTitle("发病时间");
                    timeDialog.setData(list, null, null);
                    timeDialog.setChooseResult(new SelectDialog.ChooseResult() {
                        @Override
                        public void result(WheelPicker date, WheelPicker curTime, WheelPicker wheelPicker3) {
                            String time = timeDialog.getChoose(date);
                            info.setFabingshijian(time);
                            params.fabingShijian = time;
                            tvTime.setText(time);
                        }
                    });
                }
                timeDialog.show();
                break;
            case R.id.btn_illness:
                // EditUI gets an EventMsg with the current text; the edited text comes back over
                // EventBus under the same key.
                intent = new Intent(ClinicalHistoryUI.this, EditUI.class);
                intent.putExtra("TITLE", "全身疾病");
                // New cases prefill from params and edits from info, matching the object each save
                // path reads.
                if (diagnoseId == null) {
                    // 新建病例
                    intent.putExtra("EVENT_KEY", new EventMsg(EVENT_JIBING, params.deguoJibing));
                } else {
                    intent.putExtra("EVENT_KEY", new EventMsg(EVENT_JIBING, info.getDeguoJibing()));
                }
                startActivity(intent);
                break;
            case R.id.btn_zhusu:
                intent = new Intent(ClinicalHistoryUI.this, EditUI.class);
                intent.putExtra("TITLE", "主诉");
                if (diagnoseId == null) {
                    // 新建病例
                    intent.putExtra("EVENT_KEY", new EventMsg(EVENT_ZHUSHU, params.bingMiaoshu));
                } else {
                    intent.putExtra("EVENT_KEY", new EventMsg(EVENT_ZHUSHU, info.getZhusu()));
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private SelectDialog ageDialog, timeDialog;
    private EyesVisionDialog visionDialog;
    /**
     * Handles grid taps. A delete position is an index within the list named by isServerImage, not
     * within the whole grid.
     */
    private UploadImageAdapter.GridListener gridImageListener = new UploadImageAdapter.GridListener() {

        @Override
        public void delete(boolean isServerImage, int position) {
            if (isServerImage) {
                // Server images removed here drop out of the images string that saveClinical
                // sends.
                info.getImages().remove(position);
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
    private ImageCutManager.CutResultListener cutResultListener = new ImageCutManager.CutResultListener() {

        @Override
        public void photoResult(String photo) {
            // Only local photos are counted here; server images are not included in this check.
            if (photosPath.size() == MAX_SIZE) {
                showToast("不能添加更多图片了");
            } else {
                photosPath.add(photo);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean goImageChooseUI() {
            Intent intent = new Intent(ClinicalHistoryUI.this, ImageChooseUI.class);
            // The chooser is told how many server images already exist; in new-case mode this
            // stays 0.
            int serverSize = 0;
            if (diagnoseId != null && info.getImages() != null) {
                serverSize = info.getImages().size();
            }
            intent.putExtra("CHOOSE_EVENT", new EventImageChoose("IMAGE_CHOOSE_FINISH", serverSize, MAX_SIZE, photosPath));
            startActivity(intent);
            return true;
        }
    };

    /**
     * Uploads the compressed photos one after another. Each instance knows its index and starts
     * the request for the next index after a success.
     */
    private class UpLoadHttpCallBack implements HttpCallBack {

        public int position;

        public UpLoadHttpCallBack(int position) {
            this.position = position;
        }

        @Override
        public void result(boolean success, String result) {
            UpLoadBean bean = JsonUtil.getBean(result, UpLoadBean.class);
            // Any failed upload stops the chain, closes the dialog (which sets canClick back) and
            // removes the thumbnails.
            if (!success || bean == null || !bean.httpCheck()) {
                showFailureTost(result, bean, "图片上传失败");
                closeLoadingDialog();
                deleteThumb();
                return;
            }
            // Each returned id is kept in successPhoto in upload order; getUploadPaths joins them
            // later.
            successPhoto.add(bean.object);
            // With three files: index 0 succeeds (size 1) and starts index 1, which succeeds (size
            // 2) and starts index 2, and size 3 then equals the length, so the case is created.
            if (successPhoto.size() == thumbFiles.length) {
                deleteThumb();
                createClinical();
            } else {
                // 继续上传下一张图片
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("file", thumbFiles[position + 1]);
                        postDialogRequest(true, false, "http://server.example/xietong/api/common/upload.json", params, new UpLoadHttpCallBack(position + 1));
                    }
                });
            }
        }
    }

    /**
     * Created during field setup on the activity's thread, so posted runnables run on that
     * thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * One listener serves both radio groups; their button ids are distinct, so a single switch can
     * tell sex from eye.
     */
    private RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.check_man:
                    info.setSex(1);
                    params.sex = 1;
                    break;
                case R.id.check_woman:
                    info.setSex(2);
                    params.sex = 2;
                    break;
                case R.id.check_eyesLeft:
                    info.setHuanyan(checkEyesLeft.getText().toString());
                    params.fabingYanbie = checkEyesLeft.getText().toString();
                    break;
                case R.id.check_eyesRight:
                    info.setHuanyan(checkEyesRight.getText().toString());
                    params.fabingYanbie = checkEyesRight.getText().toString();
                    break;
                case R.id.check_eyesTwo:
                    info.setHuanyan(checkEyesTwo.getText().toString());
                    params.fabingYanbie = checkEyesTwo.getText().toString();
                    break;
            }
        }
    };

    /**
     * 压缩图片
     */
    private boolean thumbFiles() {
        // Old upload ids are cleared so a repeated save does not count ids from an earlier
        // attempt.
        successPhoto.clear();
        // With no local photos, thumbFiles is left unchanged and the caller goes straight to the
        // request.
        if (photosPath.size() == 0) {
            return true;
        }
        thumbFiles = new File[photosPath.size()];
        for (int i = 0; i < photosPath.size(); i++) {
            File file = new File(photosPath.get(i));
            // Adding i to the clock value keeps names distinct within one loop; at 1000 ms the
            // files are "1000.jpg", "1001.jpg" and so on.
            String path = FileUtils.getSdCacheFilePath(FileUtils.THUMB, (System.currentTimeMillis() + i) + ".jpg");
            boolean success = BitmapUtils.compressBitmap(file, path);
            if (success) {
                thumbFiles[i] = new File(path);
            } else {
                // Returns early and leaves later slots null; deleteThumb skips null entries.
                return false;
            }
        }
        return true;
    }

    /**
     * 服务端图片集合
     */
    private String getImages() {
        // Builds ",a,b" and drops the first character to give "a,b"; a null info or an empty list
        // gives "".
        if (info == null) {
            return "";
        }
        List<String> imgs = info.getImages();
        if (imgs == null || imgs.size() == 0) {
            return "";
        }
        String url = "";
        for (String path : imgs) {
            url += "," + path;
        }
        return url.substring(1);
    }

    /**
     * 上传成功后图片集合
     */
    private String getUploadPaths() {
        // Joins the uploaded ids the same way as getImages, giving "" when none were uploaded.
        int size = successPhoto.size();
        if (size > 0) {
            String url = "";
            for (String path : successPhoto) {
                url += "," + path;
            }
            return url.substring(1);
        } else {
            return "";
        }
    }

    /**
     * 删除压缩缓存图片
     */
    private void deleteThumb() {
        // Deletes every thumbnail that exists, then nulls the array so a later edit save sends no
        // stale files.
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

    // 新建病例的属性类
    public static class Params implements Serializable {
        /**
         * Params is Serializable so it can travel as the "create" Intent extra; sex keeps -1 until
         * a choice is made, and the validation in rightClick treats the null strings as unfilled.
         */
        public String bingMiaoshu;
        public String deguoJibing;
        public int sex = -1;
        public String age;
        /**
         * Set only after a successful create, so the same photos can be shown again when this
         * object is sent back to this screen.
         */
        public ArrayList<String> photosPath;//临时病例图片对象。返回此页面时。显示原来的图片
        //下面字段是病例发布时需要传递的参数
        public String huizhenOpinion;
        public String yaoqiu;
        public String newOpinion;
        public String description;
        public String fabingShijian;
        public String shiliQingkL;
        public String shiliQingkR;
        public String shiliQingkA;
        public String cengDebing;
        public String[] images;
        public String fabingYanbie;
        public String examine;
        public String buchong;
        public String mobile;
        public String requirement;
        /**
         * Filled from the create response before the object is posted.
         */
        public String diagnoseId;//临时诊断id
    }
}
