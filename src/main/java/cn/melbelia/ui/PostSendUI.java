/*
 * Composes and publishes a forum post: title, body text, attached photos, mentioned doctors and an
 * anonymous flag. onCreate reads the action-bar title and board id from the intent, turns the
 * title into a type code, wires the image manager and the photo grid to one shared photosPath
 * list, and restores a saved draft. Photos arrive one at a time through cutResultListener or as a
 * whole list through an EventBus event, and other events append diagnosis text or set the mention
 * list. The send button validates the input, prepares the image files in thumbFiles, and then
 * sendPost uploads everything. onDestroy stores the draft through Hawk.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.UploadImageAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.EventReviewDiagnose;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.ImageCutManager;
import cn.melbelia.utils.BitmapUtils;
import cn.melbelia.utils.FileUtils;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.view.MyGridView;
import cn.talvorix.app.doctor.R;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发帖发送界面
 */
public class PostSendUI extends NiMingActionBarUI {
    /**
     * Set when a request starts and cleared in its callback, so repeated taps on send post only
     * once.
     */
    private boolean isClickPost = false;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.gridview)
    MyGridView gridview;
    /**
     * Numeric type code as a string, filled by initType; it stays null for an unrecognised title.
     */
    private String type;

    private UploadImageAdapter adapter;

    /**
     * Upper bound on attached photos. Both the grid adapter and the image chooser are given it,
     * and photoResult rejects a photo once this many are attached.
     */
    private final int MAX_SIZE = 30;

    /**
     * Shared with the grid adapter by reference, so every change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<String> photosPath = new ArrayList<>();
    private String bbsID;
    private ArrayList<DoctorsBean.Doctor> atList;
    /**
     * Files uploaded as images: compressed copies in the cache directory, or the chosen originals
     * when isOriginal is set.
     */
    private File[] thumbFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_post_send);
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        // Hawk must be initialised before restoreCache here and saveCache in onDestroy can read or
        // write the draft.
        Hawk.init(this).build();

        String title = getIntent().getStringExtra("TITLE_ACTIONBAR");
        bbsID = getIntent().getStringExtra("BBS_ID");
        showBack(true, 0);
        // Without both extras the screen stays a bare page with a back button: no send button, no
        // EventBus registration and no adapter, which also makes onDestroy skip saving the draft.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(bbsID)) {
            return;
        }
        showTitle(true, title);
        showRightText(true, "发送");
        initType(title);
        EventBus.getDefault().register(this);
        imageManager = new ImageCutManager(this);
        imageManager.setCutResultListener(cutResultListener);
        adapter = new UploadImageAdapter(this, MAX_SIZE, null, photosPath, gridImageListener);
        gridview.setAdapter(adapter);

        // Restores the draft after the views are bound; the keys match those written by saveCache.
        restoreCache();

        // This toggle decides in rightClick whether photos are compressed, and in sendPost whether
        // the uploaded files are deleted afterwards.
        ivOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOriginal = !isOriginal;
                if (isOriginal) {
                    ivOrigin.setBackgroundResource(R.mipmap.icon_check);
                } else {
                    ivOrigin.setBackgroundResource(R.mipmap.icon_uncheck);
                }
            }
        });
    }

    private void restoreCache() {
        // A null default marks a missing draft; the empty strings stored after a successful send
        // also leave the fields as they are.
        String content = Hawk.get("PostSendUIContent", null);
        String title = Hawk.get("PostSendUITitle", null);
        if (!TextUtils.isEmpty(content)) {
            etContent.setText(content);
        }
        if (!TextUtils.isEmpty(title)) {
            etTitle.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        imageManager = null;
        EventBus.getDefault().unregister(this);
        // The draft is saved trimmed on destroy once onCreate has completed; a sent post has emptied both fields.
        if (adapter != null) {
            saveCache();
        }
        super.onDestroy();
    }

    private void saveCache() {
        String content = etContent.getText().toString().trim();
        String title = etTitle.getText().toString().trim();
        Hawk.put("PostSendUIContent", content);
        Hawk.put("PostSendUITitle", title);
    }

    @BindView(R.id.iv_origin)
    ImageView ivOrigin;
    TextView tvOriginal;

    private ImageCutManager imageManager;

    private ImageCutManager.CutResultListener cutResultListener = new ImageCutManager.CutResultListener() {
        @Override
        public boolean goImageChooseUI() {
            Intent i = new Intent(PostSendUI.this, ImageChooseUI.class);
            // The chooser gets the current list and the limit; its result comes back as an
            // IMAGE_CHOOSE_FINISH event rather than through onActivityResult.
            i.putExtra("CHOOSE_EVENT", new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, MAX_SIZE, photosPath));
            startActivity(i);
            return true;
        }

        @Override
        public void photoResult(String path) {
            // With 30 photos attached, a further one only shows a toast; with 29 it is added and
            // the grid redrawn.
            if (photosPath.size() >= MAX_SIZE) {
                showToast("不能添加更多图片了");
            } else {
                photosPath.add(path);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the image manager, which was given
        // cutResultListener in onCreate.
        imageManager.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEventMainThread(EventImageChoose event) {
        switch (event.key) {
            case "IMAGE_CHOOSE_FINISH":
                // Replaces rather than appends, because the chooser was started with the full
                // current list.
                photosPath.clear();
                photosPath.addAll(event.paths);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventReviewDiagnose event) {

        switch (event.key) {
            case "JIANCHA":
                // A newline goes in front only when the body already has text, so each snippet
                // starts on its own line: an empty body plus A gives A, while a body X plus B
                // gives X, a newline, then B. The three keys are handled the same way.
                event.value = TextUtils.isEmpty(etContent.getText().toString()) ? event.value : ("\n" + event.value);
                etContent.append(event.value);
                break;
            case "ZHILIAO":
                event.value = TextUtils.isEmpty(etContent.getText().toString()) ? event.value : ("\n" + event.value);
                etContent.append(event.value);
                break;
            case "FUZHU":
                event.value = TextUtils.isEmpty(etContent.getText().toString()) ? event.value : ("\n" + event.value);
                etContent.append(event.value);
                break;
        }
    }

    private UploadImageAdapter.GridListener gridImageListener = new UploadImageAdapter.GridListener() {
        @Override
        public void delete(boolean isLastSize, int pos) {
            // Removes by grid position; the isLastSize flag is not used here.
            photosPath.remove(pos);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void add() {
            imageManager.showImageCutDialog();
        }
    };

    @Subscribe
    public void onEventMainThread(List<DoctorsBean.Doctor> d) {
        // Kept for sendPost and handed back to AtUI; the cast requires the posted list to be an
        // ArrayList.
        atList = (ArrayList<DoctorsBean.Doctor>) d;
    }

    private void initType(String title) {
        // Maps the title in two steps, first to an index from 0 to 5 and then to the string one
        // higher, so 争鸣 gives 2 and then "3". A title outside the six cases leaves this at -1,
        // matches no second case and leaves the field unchanged.
        int type = -1;
        switch (title) {
            case "病例":
                type = 0;
                break;
            case "原创":
                type = 1;
                break;
            case "争鸣":
                type = 2;
                break;
            case "调查":
                type = 3;
                break;
            case "活动":
                type = 4;
                break;
            case "协同全程":
                type = 5;
                break;
        }

        switch (type) {
            case 0:
                this.type = "1";
                break;
            case 1:
                this.type = "2";
                break;
            case 2:
                this.type = "3";
                break;
            case 3:
                this.type = "4";
                break;
            case 4:
                this.type = "5";
                break;
            case 5:
                this.type = "6";
                break;
        }
    }


    private boolean thumbFiles() {
        // Compresses each photo into a cache file named from the current time plus the index, so
        // time 1000 and index 2 give 1002.jpg. It stops at the first failure and returns false,
        // leaving the later slots null.
        thumbFiles = new File[photosPath.size()];
        for (int i = 0; i < photosPath.size(); i++) {
            final File fUrl = new File(photosPath.get(i));

            final String filePath = FileUtils.getSdCacheFilePath(FileUtils.THUMB, System.currentTimeMillis() + i + ".jpg");
            final boolean b = BitmapUtils.compressBitmap(fUrl, filePath);
            if (!b) {
                return false;
            }
            thumbFiles[i] = new File(filePath);
        }
        return true;
    }


    /**
     * Deletes each existing file in thumbFiles and drops the array. It is only called when the
     * array holds compressed copies, since in original mode it holds the user's own photos.
     */
    private void deleteThumb() {
        Log.d("zhu", "deleteThumb");
        if (thumbFiles == null) {
            return;
        }
        for (File f : thumbFiles) {
            if (f != null && f.exists()) {
                f.delete();
            }
        }
        thumbFiles = null;
    }

    private void sendPost(String title, String content) {
        if (isClickPost) {
            return;
        }
        Log.d("zhu", "sendPost");
        isClickPost = true;
        Map<String, Object> map = new HashMap<>();
        map.put("title", title);
        map.put("content", content);
        map.put("bbsId", bbsID);
        map.put("type", type);
        map.put("doctorId", MyApplication.curUser.getId());
        // hide is 1 when the anonymous toggle in niMingClick is on.
        map.put("hide", isChecked ? 1 : 0);
        if (atList != null && atList.size() > 0) {
            // Ids are joined with a leading comma that substring(1) then drops: ids 7 and 9 give
            // ,7,9 and then 7,9. An empty or null list sends no atId.
            String atId = "";
            for (DoctorsBean.Doctor doctor : atList) {
                atId += "," + doctor.getId();
            }
            map.put("atId", atId.substring(1));
        }

        if (thumbFiles != null) {
            Log.d("zhu", "thumbFiles != null");
        }
        Log.d("zhu", "!thumbFiles.toString().contains(\"[Ljava.\")===" + thumbFiles.toString());

        if (thumbFiles != null) map.put("images", thumbFiles);
        // Captured now so that flipping the original toggle while the request is running does not
        // change what the callback deletes.
        final boolean deleteAfter = !isOriginal;
        postDialogRequest(true, "http://app.example/xietong/api/bbs/publish.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isOk, String result) {
                // Runs on both success and failure, so the button works again and the compressed
                // copies are removed.
                isClickPost = false;
                if (deleteAfter) deleteThumb();
                // The parsed bean may be null, so the error branch falls back to getErrorMsg.
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (isOk && bean != null && bean.httpCheck()) {
                    showToast(bean.message);
                    EventBus.getDefault().post("EVENT_POST_CREATE");
                    // Clearing both fields before finish makes onDestroy save an empty draft, so
                    // the sent post is not restored next time.
                    etTitle.setText("");
                    etContent.setText("");
                    finish();
                } else {
                    // On a timeout the screen closes without a toast, and onDestroy keeps the
                    // current text as the draft.
                    if (result.contains("java.net.SocketTimeoutException")) {
                        finish();
                        return;
                    }
                    showToast(bean == null ? getErrorMsg(result, "发布失败") : bean.message);
                }
            }
        });
    }


    @Override
    public void rightClick(View v) {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        // A title is required; the body may be empty only if at least one photo is attached.
        if (TextUtils.isEmpty(title)) {
            showToast("请输入帖子标题");
            return;
        }
        if (TextUtils.isEmpty(content) && photosPath.size() == 0) {
            showToast("请输入帖子内容");
            return;
        }
        // The loading dialog is shown before compression, which runs on this thread before the
        // request is made.
        showLoadingDialog(false, false, null);
        if (!isOriginal) {
            Log.d("zhu", "没有选择原图发送，压缩");
            boolean b = thumbFiles();
            if (!b) {
                // Removes the copies made before the failure.
                deleteThumb();
                closeLoadingDialog();
                showToast("图片压缩失败");
                return;
            }
        } else {
            Log.d("zhu", "选择原图发送，不压缩");
            // In original mode the chosen files themselves are uploaded, and no copies are made.
            thumbFiles = new File[photosPath.size()];
            for (int i = 0; i < photosPath.size(); i++) {
                final File fUrl = new File(photosPath.get(i));
                thumbFiles[i] = fUrl;
            }

        }
        sendPost(title, content);
    }

    @Override
    public void niMingClick(View v) {
        // isChecked becomes the hide flag in sendPost.
        isChecked = !isChecked;
        if (isChecked) {
            cbNiMing.setBackgroundResource(R.mipmap.icon_check);
        } else {
            cbNiMing.setBackgroundResource(R.mipmap.icon_uncheck);
        }
        Log.d("zhu", "PostSendUI niming click , isCheck=" + isChecked);
    }

    private boolean isChecked = false;
    private boolean isOriginal = false;

    @OnClick({R.id.btnDignosis, R.id.btnBook, R.id.btnListener, R.id.btnAt})
    public void onViewClicked(View view) {
        Intent i;
        switch (view.getId()) {
            case R.id.btnDignosis:// 治疗
                i = new Intent(this, DiagnoseZhiliaoUI.class);
                i.putExtra("DIAGNOSE_ID", "");
                startActivity(i);
                break;
            case R.id.btnBook:// 检查
                i = new Intent(this, DiagnoseJianChaUI.class);
                i.putExtra("DIAGNOSE_ID", "");
                startActivity(i);
                break;
            case R.id.btnListener:// 辅助
                i = new Intent(this, DiagnoseFuzhuUI.class);
                i.putExtra("DIAGNOSE_ID", "");
                startActivity(i);
                break;
            case R.id.btnAt:
                i = new Intent(this, AtUI.class);
                // Passes the current mention list, which is null until a list event has arrived.
                i.putExtra("ATLIST", atList);
                startActivity(i);
                break;
        }
    }
}
