/*
 * Runs the screen for writing a comment, or a reply when an AT_ID is given, on the article named
 * by ARTICLE_ID, with up to MAX_SIZE attached images. Text typed in the box is extended by
 * EventReviewDiagnose events, which append snippets. Images come from ImageCutManager through
 * photoResult, or from ImageChooseUI through an IMAGE_CHOOSE_FINISH event, and all of them land in
 * photosPath. On send, rightClick compresses every image into a thumbnail file and posts text and
 * thumbnails in one request. The thumbnails are deleted when the response arrives, and canClick
 * blocks a second send while one is running.
 */
package cn.melbelia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.UploadImageAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.EventReviewDiagnose;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.ImageCutManager;
import cn.melbelia.utils.BitmapUtils;
import cn.melbelia.utils.FileUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReviewsArticleUI extends ActionBarUI {

    private EditText edit;
    @BindView(R.id.btnAt)
    TextView btnAt;
    private ScrollView scrollView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private UploadImageAdapter adapter;
    /**
     * Caps the image count: photoResult refuses more, and the same limit goes to the adapter and
     * to ImageChooseUI.
     */
    private final int MAX_SIZE = 9;
    private String atId; // 回复id 可空
    private String articleId; // 文章id 不能空
    private ImageCutManager imageManager;
    /**
     * Every change to this list is made in place and followed by notifyDataSetChanged on the
     * adapter that was built with it.
     */
    private ArrayList<String> photosPath = new ArrayList<>();
    /**
     * Compressed copies of photosPath, index for index; they exist only from the start of a send
     * until its response or failure.
     */
    private File[] thumbFiles;
    private UploadImageAdapter.GridListener gridImageListener = new UploadImageAdapter.GridListener() {
        @Override
        public void delete(boolean isCutDelete, int position) {
            photosPath.remove(position);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void add() {
            imageManager.showImageCutDialog();
        }
    };
    private ImageCutManager.CutResultListener cutResultListener = new ImageCutManager.CutResultListener() {
        @Override
        public boolean goImageChooseUI() {
            Intent intent = new Intent(ReviewsArticleUI.this, ImageChooseUI.class);
            // The current selection is handed to the chooser, and the chooser's result comes back
            // as an IMAGE_CHOOSE_FINISH event, not through onActivityResult.
            intent.putExtra("CHOOSE_EVENT", new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, MAX_SIZE, photosPath));
            startActivity(intent);
            return true;
        }

        @Override
        public void photoResult(String fileUri) {
            // Images are added one at a time, so checking for equality is enough: with 9 paths
            // held, a tenth only shows a toast.
            if (photosPath.size() == MAX_SIZE) {
                showToast("不能添加更多图片了");
                return;
            }
            photosPath.add(fileUri);
            adapter.notifyDataSetChanged();
        }
    };
    private boolean canClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_reviews);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "评论");
        // onViewClicked has no case for btnAt on this screen, so the button is hidden.
        btnAt.setVisibility(View.GONE);
        edit = findViewById(R.id.edit);
        scrollView = findViewById(R.id.scrollView);
        GridView gridView = findViewById(R.id.gridview);
        articleId = getIntent().getStringExtra("ARTICLE_ID");
        atId = getIntent().getStringExtra("AT_ID");
        String name = getIntent().getStringExtra("AT_NAME");
        // When AT_ID is present the hint names the person being replied to, and a missing AT_NAME
        // shows as an empty name.
        edit.setHint(atId == null ? "请输入评论内容" : "回复'" + (name == null ? "" : name) + "'：");
        // Without an article id the screen gets no send button, no event registration and no image
        // grid, so nothing can be posted.
        if (TextUtils.isEmpty(articleId)) return;
        showRightText(true, "发送");
        EventBus.getDefault().register(this);
        imageManager = new ImageCutManager(this);
        imageManager.setCutResultListener(cutResultListener);
        adapter = new UploadImageAdapter(this, MAX_SIZE, null, photosPath, gridImageListener);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        imageManager = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes camera and crop results on to imageManager, which reports a finished image
        // through photoResult.
        imageManager.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEventMainThread(EventReviewDiagnose event) {
        // All three keys append the value the same way; any other key is ignored.
        switch (event.key) {
            case "JIANCHA": // 检查
                edit.append(event.value);
                break;
            case "ZHILIAO": // 诊断
                edit.append(event.value);
                break;
            case "FUZHU": // 倾听
                edit.append(event.value);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventImageChoose event1) {
        switch (event1.key) {
            case "IMAGE_CHOOSE_FINISH":
                // The chooser started from the current list, so its result replaces the whole list
                // rather than being added to it.
                photosPath.clear();
                photosPath.addAll(event1.paths);
                adapter.notifyDataSetChanged();
                // The 100 ms delay gives the grid time to lay out its new rows before the view
                // scrolls to the bottom.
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
     * Stops at the first failed compression and returns false, so the entries before it are real
     * files and the ones after it stay null. In the file name the long and int are added before
     * the text is joined: at millis 1000 with i = 2 the file is "1002.jpg".
     */
    private boolean thumbFiles() {
        // Removes thumbnails left over from an earlier send before new ones are made.
        if (thumbFiles != null) deleteThumb();
        thumbFiles = new File[photosPath.size()];
        for (int i = 0; i < photosPath.size(); i++) {
            File file = new File(photosPath.get(i));
            String path = FileUtils.getSdCacheFilePath(FileUtils.THUMB, System.currentTimeMillis() + i + ".jpg");
            if (BitmapUtils.compressBitmap(file, path))
                thumbFiles[i] = new File(path);
            else return false;
        }
        return true;
    }

    private void deleteThumb() {
        if (thumbFiles == null) return;
        // entries after a failed compression are still empty
        for (File path : thumbFiles)
            if (path != null && path.exists()) path.delete();
        thumbFiles = null;
    }

    @Override
    public void rightClick(View view) {
        // canClick is cleared here and set again when validation fails, when the loading dialog is
        // dismissed, or when the server reports a failure.
        if (!canClick) return;
        canClick = false;
        Editable text = edit.getText();
        // Either text or at least one image is enough to send; only a send with neither is
        // refused.
        if (TextUtils.isEmpty(text) && photosPath.size() == 0) {
            showToast(atId == null ? "请输入评论内容" : "请输入回复内容");
            canClick = true;
            return;
        }
        showLoadingDialog(false, false, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canClick = true;
            }
        });
        // On a compression failure the partial thumbnails are removed, and closing the dialog
        // brings back the send button through the dismiss listener.
        if (!thumbFiles()) {
            deleteThumb();
            closeLoadingDialog();
            showToast("图片压缩失败");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", articleId);
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("content", text);
        if (atId != null) map.put("atId", atId);
        // The images entry is added only when there is at least one thumbnail.
        if (thumbFiles != null && thumbFiles.length > 0) map.put("images", thumbFiles);
        postDialogRequest(true, requestTime, "http://api.example/xietong/api/training/review.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String data) {
                // Thumbnails are deleted before the response is parsed, whether the request
                // succeeded or not.
                deleteThumb();
                BaseBean bean = JsonUtil.getBean(data, BaseBean.class);
                if (!isSuccess || bean == null || !bean.httpCheck()) {
                    canClick = true;
                    showFailureTost(data, bean, "评论失败!");
                    return;
                }
                showToast(bean.message);
                // Result code 1 tells the calling screen that a comment was posted.
                setResult(1);
                finish();
            }
        });
    }

    @OnClick({R.id.btnDignosis, R.id.btnListener, R.id.btnBook})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btnDignosis: // 诊断
                intent.setClass(this, DiagnoseZhiliaoUI.class);
                break;
            case R.id.btnListener: // 倾听
                intent.setClass(this, DiagnoseFuzhuUI.class);
                break;
            case R.id.btnBook: // 检查
                intent.setClass(this, DiagnoseJianChaUI.class);
                break;
        }
        // Each of the three buttons opens its own screen, and DIAGNOSE_ID is always empty.
        intent.putExtra("DIAGNOSE_ID", "");
        startActivity(intent);
    }
}
