/*
 * Composes and publishes a column article with a title, body, optional video link, up to 30 images
 * and an optional paid-reading price. Images arrive either one at a time through ImageCutManager
 * or from ImageChooseUI, whose result comes back as an EventImageChoose on EventBus and replaces
 * the whole list. On publish the form is checked, each image is compressed into a thumb file, and
 * the files are sent with the text fields in one request; the thumbs are deleted when the response
 * arrives. The canClick flag blocks a second publish until the loading dialog is dismissed or the
 * request fails.
 */
package cn.melbelia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.FeesAdapter;
import cn.melbelia.adapter.UploadImageAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.FeesBean;
import cn.melbelia.dialog.ListDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.inter.HolderClick;
import cn.melbelia.manager.ImageCutManager;
import cn.melbelia.utils.BitmapUtils;
import cn.melbelia.utils.FileUtils;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.view.MyGridView;
import cn.talvorix.app.doctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArticlePostUI extends ActionBarUI {
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.et_video)
    EditText etVideo;
    @BindView(R.id.check)
    CheckBox check;
    @BindView(R.id.et_pay_num)
    TextView etPayNum;
    @BindView(R.id.pay_line)
    View payLine;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.gridview)
    MyGridView gridview;
    /**
     * Delivers picked images through cutResultListener and relies on onActivityResult passing
     * every result on to it.
     */
    private ImageCutManager imageManager;
    /**
     * False while a publish is in progress; set back to true by the loading dialog's dismiss
     * listener or by a failed response.
     */
    private boolean canClick = true;
    /**
     * Image limit, passed to the adapter and to ImageChooseUI and checked in photoResult.
     */
    private int MAX_SIZE = 30;
    /**
     * Compressed copies of photosPath, in the same order. They exist only between thumbFiles() and
     * deleteThumb() and are null otherwise.
     */
    private File[] thumbFiles;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Paths of the selected images; every change here is followed by notifyDataSetChanged so the
     * grid redraws.
     */
    private ArrayList<String> photosPath = new ArrayList<>();
    private UploadImageAdapter adapter;//照片适配器
    private FeesAdapter feesAdapter;
    private ListDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_article_send);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "发布专栏文章");
        showRightText(true, "发布");
        EventBus.getDefault().register(this);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                payLine.setVisibility(b ? View.VISIBLE : View.GONE);
                etPayNum.setVisibility(b ? View.VISIBLE : View.GONE);
                // The 100 ms delay lets the visibility change lay out before scrolling to the
                // bottom, which brings the newly shown price row into view.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 100);
            }
        });

        imageManager = new ImageCutManager(this);
        imageManager.setCutResultListener(cutResultListener);
        adapter = new UploadImageAdapter(this, MAX_SIZE, null, photosPath, gridImageListener);
        gridview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageManager.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEventMainThread(EventImageChoose event) {
        String key = event.key;
        switch (key) {
            case "IMAGE_CHOOSE_FINISH":
                // Replaces the list rather than appending to it, because the chooser was opened
                // with the current paths as its starting selection.
                photosPath.clear();
                photosPath.addAll(event.paths);
                adapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 100);
                break;
        }
    }

    private UploadImageAdapter.GridListener gridImageListener = new UploadImageAdapter.GridListener() {
        @Override
        public void delete(boolean isDraft, int index) {
            photosPath.remove(index);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void add() {
            imageManager.showImageCutDialog();
        }
    };

    private ImageCutManager.CutResultListener cutResultListener = new ImageCutManager.CutResultListener() {
        @Override
        public void photoResult(String path) {
            // A cut image is dropped with a toast once 30 paths are held; with 29 held, it is
            // added as the 30th.
            if (photosPath.size() == MAX_SIZE) {
                showToast("不能添加更多图片了");
            } else {
                photosPath.add(path);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean goImageChooseUI() {
            Intent intent = new Intent(ArticlePostUI.this, ImageChooseUI.class);
            // Passes the current paths and the limit, and the chooser's result returns through the
            // IMAGE_CHOOSE_FINISH event handled above.
            intent.putExtra("CHOOSE_EVENT", new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, MAX_SIZE, photosPath));
            startActivity(intent);
            return true;
        }
    };

    /**
     * 对文件进行压缩放到全局变量中
     */
    private boolean thumbFiles() {
        // Removes thumbs left from an earlier attempt first, so stale files are never uploaded
        // with this one.
        deleteThumb();

        // With no images, thumbFiles stays null and the publish request carries no images field.
        if (photosPath.size() == 0) {
            return true;
        }

        thumbFiles = new File[photosPath.size()];
        for (int i = 0; i < photosPath.size(); i++) {
            File file = new File(photosPath.get(i));
            // Adding the index to the current time keeps names distinct within one loop, e.g.
            // 1000.jpg and 1001.jpg for two images in the same millisecond.
            String thumbPath = FileUtils.getSdCacheFilePath(FileUtils.THUMB, (System.currentTimeMillis() + i) + ".jpg");
            if (BitmapUtils.compressBitmap(file, thumbPath)) {
                thumbFiles[i] = new File(thumbPath);
            } else {
                // Stops at the first failed compression; thumbs already written stay in the array
                // so the caller can delete them.
                return false;
            }
        }
        return true;
    }

    /**
     * 清空压缩文件
     */
    private void deleteThumb() {
        if (thumbFiles == null) {
            return;
        }

        for (File thumb : thumbFiles) {
            if (thumb != null && thumb.exists()) {
                thumb.delete();
            }
        }
        thumbFiles = null;
    }

    @Override
    public void rightClick(View view) {
        if (!canClick) {
            return;
        }
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        String videoUrl = etVideo.getText().toString();
        String fees = etPayNum.getText().toString();

        if (TextUtils.isEmpty(title)) {
            showToast("请填写文章标题");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            showToast("请填写文章内容");
            return;
        }

        if (check.isChecked()) {
            if (TextUtils.isEmpty(fees)) {
                showToast("请输入阅读价格");
                return;
            }
            // Checked only when the paid option is on; a price of "0" is refused and "1.5" is
            // accepted.
            if (Double.parseDouble(fees) <= 0) {
                showToast("输入的阅读价格必须大于0元");
                return;
            }
        }

        // Locks the action before the slow compression step, and the dismiss listener unlocks it
        // whenever the loading dialog closes.
        canClick = false;
        Dialog dialog = showLoadingDialog(false, false, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canClick = true;
            }
        });

        // Compression runs on the calling thread before the request is built.
        if (!thumbFiles()) {
            deleteThumb();
            closeLoadingDialog();
            showToast("图片压缩失败");
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("doctorId", MyApplication.curUser.getId());
        param.put("title", title);
        param.put("content", content);
        param.put("type", "5");
        if (thumbFiles != null) {
            param.put("images", thumbFiles);
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            param.put("video", videoUrl);
        }
        if (check.isChecked()) {
            param.put("fees", fees);
        }


        postDialogRequest(true, requestTime, "https://doctor-api.example/xietong/api/training/publish.json", param, new HttpCallBack() {
            @Override
            public void result(boolean isOk, String json) {
                // Thumbs are removed once the response arrives, whether or not it succeeded.
                deleteThumb();
                BaseBean bean = JsonUtil.getBean(json, BaseBean.class);
                if (isOk && bean != null && bean.httpCheck()) {
                    // Result code 1 tells the screen that started this one that an article was
                    // published.
                    setResult(1);
                    finish();
                } else {
                    // Unlocks again after a failure so the user can retry.
                    canClick = true;
                    showFailureTost(json, bean, "发布文章失败");
                }
            }
        });
    }

    private void showFeesDialog() {
        if (dialog == null) {
            dialog = new ListDialog(this);
            dialog.setAdapter(feesAdapter);
        }
        dialog.show();
    }

    @OnClick(R.id.et_pay_num)
    public void onViewClicked() {
        Map<String, Object> param = new HashMap<>();
        param.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "https://doctor-api.example/xietong/api/training/fees.json", param, new HttpCallBack() {
            @Override
            public void result(boolean isOk, String json) {
                FeesBean bean = JsonUtil.getBean(json, FeesBean.class);
                if (isOk && bean != null && bean.httpCheck()) {
                    if (bean.object == null || bean.object.size() == 0) {
                        showToast("没有可选择的余额");
                        return;
                    }

                    // Picking a price writes it into the price field, which rightClick later sends
                    // as fees, and then closes the dialog.
                    feesAdapter = new FeesAdapter(ArticlePostUI.this, bean.object, new HolderClick<FeesBean.Fees>() {
                        @Override
                        public void click(FeesBean.Fees data) {
                            etPayNum.setText(data.fees);
                            dialog.dismiss();
                        }
                    });
                    showFeesDialog();
                } else {
                    showFailureTost(json, bean, "获取数据失败");
                }
            }
        });
    }
}
