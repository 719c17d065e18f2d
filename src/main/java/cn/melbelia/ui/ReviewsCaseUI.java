/*
 * Runs the screen for commenting on the case named by SYNERGY_ID, with up to MAX_SIZE images and
 * @mentions of doctors. Images are collected in photosPath in the same way as on the article
 * comment screen. On send each image is compressed, and the thumbnails are then uploaded one by
 * one through a chain of UpLoadHttpCallBack objects, each of which adds the server's id to
 * successPhoto and starts the next upload. After the last upload, review posts the text together
 * with the comma-joined image ids and the ids of the mentioned doctors. Mentions arrive as a list
 * of doctors and are placed in the text as URLSpans, and delListener removes a mention and its
 * doctor from atList as one piece.
 */
package cn.melbelia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.UploadImageAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.EventReviewDiagnose;
import cn.melbelia.bean.UpLoadBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.ImageCutManager;
import cn.melbelia.utils.BitmapUtils;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.FileUtils;
import cn.melbelia.utils.HtmlText;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReviewsCaseUI extends ActionBarUI {

    private EditText edit;
    private ScrollView scrollView;
    private UploadImageAdapter adapter;
    private final int MAX_SIZE = 9;
    /**
     * Server ids returned by the uploads, in upload order; the list is cleared at the start of
     * each send.
     */
    private List<String> successPhoto = new ArrayList<>();
    private ImageCutManager imageManager;
    private ArrayList<String> photosPath = new ArrayList<>();
    private File[] thumbFiles;
    private String synergyId;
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
    private View.OnKeyListener delListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the key-down of the delete key, so the key-up of the same press is left
            // alone.
            if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN) return false;
            Spannable spannable = edit.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            // This is the character just before the cursor. A mention is removed whole when this
            // index lies within its span.
            int selectStart = edit.getSelectionStart() - 1;
            for (URLSpan span : urlSpans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                if (selectStart < start || selectStart >= end) continue;
                String url = span.getURL();
                // Spans whose URL does not carry the mention marker are passed over as ordinary
                // links.
                if (!url.contains("<a here='")) continue;
                // For the URL "<a here='42'>@x</a>" the marker is 9 characters long and "'>"
                // begins at 11, so the id is "42".
                String id = url.substring("<a here='".length(), url.indexOf("'>"));
                for (CaseBean.Doctor doctor : atList) {
                    if (!doctor.id.equals(id)) continue;
                    // The method returns right after changing atList, so the loop over it never
                    // goes on after the list has changed.
                    atList.remove(doctor);
                    // Removes the whole mention text and puts the cursor where the mention began.
                    // Returning true stops the key from also deleting a single character.
                    edit.getText().replace(start, end, "");
                    Selection.setSelection(edit.getText(), start);
                    return true;
                }
            }
            // When the cursor is not inside a known mention, the normal delete goes ahead.
            return false;
        }
    };
    private ImageCutManager.CutResultListener cutResultListener = new ImageCutManager.CutResultListener() {
        @Override
        public boolean goImageChooseUI() {
            Intent intent = new Intent(ReviewsCaseUI.this, ImageChooseUI.class);
            intent.putExtra("CHOOSE_EVENT", new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, MAX_SIZE, photosPath));
            startActivity(intent);
            return true;
        }

        @Override
        public void photoResult(String fileUri) {
            if (photosPath.size() == MAX_SIZE) {
                showToast("不能添加更多图片了");
                return;
            }
            photosPath.add(fileUri);
            adapter.notifyDataSetChanged();
        }
    };
    private boolean canClick = true;
    /**
     * Built without a Looper, so it binds to the thread that creates the activity.
     */
    private Handler handler = new Handler();
    /**
     * The doctors mentioned at the moment. The list is replaced whole by each list event and stays
     * null until the first one.
     */
    private ArrayList<CaseBean.Doctor> atList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_reviews);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "评论");
        edit = (EditText) findViewById(R.id.edit);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        // The delete listener is set before the early return, so it works even when there is no
        // case id.
        edit.setOnKeyListener(delListener);
        synergyId = getIntent().getStringExtra("SYNERGY_ID");
        // Without a case id there is no send button, no event registration and no image grid.
        if (TextUtils.isEmpty(synergyId)) return;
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
        imageManager.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEventMainThread(EventImageChoose event1) {
        switch (event1.key) {
            case "IMAGE_CHOOSE_FINISH":
                photosPath.clear();
                photosPath.addAll(event1.paths);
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

    @Subscribe
    public void onEventMainThread(EventReviewDiagnose event) {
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
    public void onEventMainThread(List<CaseBean.Doctor> doctors) {
        // Stores the incoming list as it is, null included, and the cast requires the posted list
        // to be an ArrayList.
        atList = (ArrayList<CaseBean.Doctor>) doctors;
        if (doctors == null) return;
        String nameStr;
        SpannableStringBuilder sb = HtmlText.cleanSpanle(edit);
        // Each name is inserted at position 0, so the order ends up reversed: doctors A then B
        // give "@B@A" before the rest of the text.
        for (CaseBean.Doctor bean : doctors) {
            nameStr = '@' + bean.nickname;
            URLSpan urlSpan = new URLSpan(String.format("<a here='%s'>%s</a>", bean.id, nameStr));
            sb.insert(0, nameStr);
            // With exclusive-exclusive flags, text typed right at either edge of a mention does
            // not become part of its span.
            sb.setSpan(urlSpan, 0, nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        edit.setText(sb);
        CommonUtil.editSetLastLength(edit);
    }

    /**
     * Unlike rightClick's cleanup path, this method does not delete earlier thumbnails first. It
     * also clears the upload ids, because a new set of files means new uploads.
     */
    private boolean thumbFiles() {
        successPhoto.clear();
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

    /**
     * Puts a comma before each id and then drops the first character: ids a and b give ",a,b",
     * then "a,b". It returns null when nothing was uploaded, so the images entry is left out.
     */
    private String getUploadPaths() {
        if (successPhoto.size() > 0) {
            String ids = "";
            for (String id : successPhoto) {
                ids += ("," + id);
            }
            return ids.substring(1);
        }
        return null;
    }

    private void review(CharSequence content) {
        // Once the ids are known the thumbnail files are not needed. If the last upload has
        // already removed them, thumbFiles is null and the call returns at once.
        deleteThumb();
        Map<String, Object> map = new HashMap<>();
        map.put("synergyId", synergyId);
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("content", HtmlText.getNoSpanleStr(content));
        // Mentioned doctor ids are joined with commas in the same way as the image ids.
        if (atList != null && atList.size() > 0) {
            String ids = "";
            for (CaseBean.Doctor doctor : atList) {
                ids += ("," + doctor.id);
            }
            map.put("atId", ids.substring(1));
        }
        if (getUploadPaths() != null) map.put("images", getUploadPaths());
        postDialogRequest(true, "http://api.example/xietong/api/synergy/review.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String data) {
                BaseBean bean = JsonUtil.getBean(data, BaseBean.class);
                if (!isSuccess || bean == null || !bean.httpCheck()) {
                    canClick = true;
                    // Shows the server's message when a response body was parsed, and otherwise
                    // the error text taken from the raw data.
                    showToast(bean != null ? bean.message : getErrorMsg(data, "发送失败"));
                    return;
                }
                setResult(1);
                finish();
            }
        });
    }

    @Override
    public void rightClick(View view) {
        if (!canClick) return;
        canClick = false;
        Editable text = edit.getText();
        // Clears ids left from an earlier attempt before this send is checked.
        successPhoto.clear();
        if (TextUtils.isEmpty(text) && photosPath.size() == 0) {
            showToast("请输入评论内容");
            canClick = true;
            return;
        }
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
        // Only the first image is uploaded here, and its callback uploads the rest one after
        // another. With no images the comment goes straight to review.
        if (thumbFiles != null && thumbFiles.length > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("file", thumbFiles[0]);
            postDialogRequest(true, false, "http://api.example/xietong/api/common/upload.json", map, new UpLoadHttpCallBack(0, text));
        } else {
            review(text);
        }
    }

    @OnClick({R.id.btnDignosis, R.id.btnListener, R.id.btnBook, R.id.btnAt})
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
            case R.id.btnAt:  //@医生
                intent.setClass(this, CaseAtUI.class);
                // Passes both the DOCTORS extra that this screen received and the current mentions
                // to the doctor picker.
                intent.putExtra("DOCTORS", getIntent().getSerializableExtra("DOCTORS"));
                intent.putExtra("ATLIST", atList);
                break;
        }
        intent.putExtra("DIAGNOSE_ID", "");
        startActivity(intent);
    }

    /**
     * Handles the response for the upload of thumbFiles[position] and starts the upload at
     * position + 1. It carries the comment text through the chain until review.
     */
    private class UpLoadHttpCallBack implements HttpCallBack {
        public int position;
        private final CharSequence content;

        public UpLoadHttpCallBack(int position, CharSequence content) {
            this.position = position;
            this.content = content;
        }

        @Override
        public void result(boolean isSuccess, String data) {
            UpLoadBean bean = JsonUtil.getBean(data, UpLoadBean.class);
            // Any failed upload ends the chain without posting the comment. The thumbnails are
            // deleted, and closing the dialog brings back the send button.
            if (!isSuccess || bean == null || !bean.httpCheck()) {
                showFailureTost(data, bean, "图片上传失败");
                closeLoadingDialog();
                deleteThumb();
                return;
            }
            successPhoto.add(bean.object);
            // The chain is finished when the count of ids equals the count of thumbnails: with 3
            // images, the success at position 2 brings the count to 3, and review runs.
            if (successPhoto.size() == thumbFiles.length) {
                deleteThumb();
                review(content);
            } else handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map0 = new HashMap<>();
                    map0.put("file", thumbFiles[position + 1]);
                    postDialogRequest(true, false, "http://api.example/xietong/api/common/upload.json", map0, new UpLoadHttpCallBack(position + 1, content));
                }
            });
        }
    }
}
