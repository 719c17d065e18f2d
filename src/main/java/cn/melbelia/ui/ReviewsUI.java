/*
 * A comment composer that posts a review to one of three endpoints, chosen by the REVIEW_TYPE
 * extra: synergy, forum post, or diagnose by default. The text can hold @mentions, built as
 * URLSpans from a doctor list received over EventBus. It can also carry up to nine images from
 * ImageCutManager or ImageChooseUI. On send, each image is compressed to a thumb file and uploaded
 * one at a time, each success starting the next. The returned values are collected in
 * successPhoto, and after the last upload the review goes out with them comma-joined. canClick
 * blocks repeat sends while a send is in flight.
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
import android.util.Log;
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
import cn.melbelia.bean.DoctorsBean;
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

public class ReviewsUI extends NiMingActionBarUI {
    private String diagnoseId;
    private String synergyId;
    private EditText edit;


    /**
     * Slot i holds the thumb for photosPath[i]. The whole array is null after deleteThumb.
     */
    private File[] thumbFiles;//压缩后的图片文件
    /**
     * One limit shared by the adapter, the image chooser and photoResult.
     */
    private final int MAX_SIZE = 9;
    /**
     * The adapter holds this same list, so edits here followed by notifyDataSetChanged refresh the
     * grid.
     */
    private ArrayList<String> photosPath = new ArrayList<>();
    /**
     * Values returned by the upload endpoint (bean.object), in upload order, joined by
     * getUploadPaths.
     */
    private List<String> successPhoto = new ArrayList<>();
    private UploadImageAdapter adapter;
    private ScrollView scrollView;
    private String type;

    private String postId;
    /**
     * Mentioned doctors. This is null until a doctor list arrives over EventBus and is replaced
     * wholesale by each one.
     */
    private ArrayList<DoctorsBean.Doctor> atList;

    /**
     * The anonymous toggle. It is sent as hide 1 or 0 only for REVIEW_POST.
     */
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_reviews);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "评论");
        edit = (EditText) findViewById(R.id.edit);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        type = getIntent().getStringExtra("REVIEW_TYPE");
        edit.setOnKeyListener(delListener);
        // If the id for the chosen type is empty, onCreate returns here: no send button is shown,
        // EventBus is not registered, and adapter and imageManager stay null.
        if ("REVIEW_SYNERGY".equals(type)) {
            synergyId = getIntent().getStringExtra("SYNERGY_ID");
            if (TextUtils.isEmpty(synergyId)) return;
        } else if ("REVIEW_POST".equals(type)) {
            postId = getIntent().getStringExtra("POST_ID");
            if (TextUtils.isEmpty(postId)) return;
        } else {
            diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
            if (TextUtils.isEmpty(diagnoseId)) return;
        }


        showRightText(true, "发送");
        EventBus.getDefault().register(this);

        imageManager = new ImageCutManager(this);
        imageManager.setCutResultListener(cutResultListener);

        adapter = new UploadImageAdapter(this, MAX_SIZE, null, photosPath, gridImageListener);

        gridview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {

        imageManager = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void niMingClick(View view) {
        super.niMingClick(view);
        // The flag flips after super runs, so the icon set below shows the new state.
        isChecked=!isChecked;
        if (isChecked){
            cbNiMing.setBackgroundResource(R.mipmap.icon_check);
        }else {
            cbNiMing.setBackgroundResource(R.mipmap.icon_uncheck);
        }
        Log.d("ReviewsUI", "nimingcllick revicewsUI isCheck=" + isChecked);
    }


    private UploadImageAdapter.GridListener gridImageListener = new UploadImageAdapter.GridListener() {
        @Override
        public void delete(boolean isOnLine, int position) {
            // Removes by grid position; isOnLine is not used.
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
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                Spannable spannable = edit.getText();
                //光标所在位置
                int selectionStart = edit.getSelectionStart() - 1;

                URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);//查找得到所有的Span

                for (URLSpan span : spans) {

                    int spanStart = spannable.getSpanStart(span);//得到span的开始
                    int spanEnd = spannable.getSpanEnd(span);

                    // The start bound is inclusive and the end bound exclusive. For a span over
                    // 0..5, cursor positions 1 through 5 match.
                    if (selectionStart >= spanStart && selectionStart < spanEnd) {
                        String url = span.getURL();
                        // Mention URLs come from the format in the doctor-list subscriber. The id
                        // is the text between the prefix and "'>", so "<a here='42'>@Li</a>"
                        // yields "42".
                        if (url.contains("<a here='")) {
                            String atId = url.substring("<a here='".length(), url.indexOf("'>"));//得到id
                            for (DoctorsBean.Doctor doctor : atList) {
                                if (doctor.getId().equals(atId)) {
                                    // Removing during the for-each is followed at once by return,
                                    // so iteration never resumes on the changed list.
                                    atList.remove(doctor);
                                    edit.getText().replace(spanStart, spanEnd, "");//由于是@后面生成的 直接删除即可
                                    Selection.setSelection(edit.getText(), spanStart);//设置光标位置
                                    // Consuming the key stops the default delete from also
                                    // removing a character after the mention is gone.
                                    return true;
                                }
                            }
                        }

                    }
                }

            }

            // Anything not inside a mention falls through to the editor's normal deletion.
            return false;
        }
    };

    private ImageCutManager.CutResultListener cutResultListener = new ImageCutManager.CutResultListener() {
        @Override
        public boolean goImageChooseUI() {

            Intent intent = new Intent(ReviewsUI.this, ImageChooseUI.class);
            // The current selection and the limit go to the chooser. The result comes back as an
            // IMAGE_CHOOSE_FINISH event handled below.
            intent.putExtra("CHOOSE_EVENT", new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, MAX_SIZE, photosPath));
            startActivity(intent);
            return true;
        }

        @Override
        public void photoResult(String path) {
            // Camera or cut results are dropped once nine paths are held.
            if (photosPath.size() == MAX_SIZE) {
                showToast("不能添加更多图片了");
            } else {
                photosPath.add(path);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private ImageCutManager imageManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageManager.onActivityResult(requestCode, resultCode, data);
    }


    @Subscribe
    public void onEventMainThread(EventImageChoose event) {

        switch (event.key) {
            case "IMAGE_CHOOSE_FINISH":
                // The chooser was given the current paths, so its result replaces the list rather
                // than adding to it.
                photosPath.clear();
                photosPath.addAll(event.paths);
                adapter.notifyDataSetChanged();
                // The 100 ms delay lets the grid take its new rows before the scroll view jumps to
                // the bottom.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);

                break;
        }

    }

    @Subscribe
    public void onEventMainThread(EventReviewDiagnose event) {

        // All three keys add their text at the end of whatever is already typed.
        switch (event.key) {
            case "JIANCHA":
                edit.append(event.value);
                break;
            case "ZHILIAO":
                edit.append(event.value);
                break;
            case "FUZHU":
                edit.append(event.value);
                break;
        }


    }

    @Subscribe
    public void onEventMainThread(List<DoctorsBean.Doctor> doctors) {

        // This is assigned before the null check, so a null list also clears the stored mentions.
        atList = (ArrayList<DoctorsBean.Doctor>) doctors;
        if (doctors == null) return;


        SpannableStringBuilder ssb = HtmlText.cleanSpanle(edit);

        // Each doctor is inserted at index 0, so the list [A, B] puts "@B" before "@A" in the
        // text.
        for (DoctorsBean.Doctor doctor : doctors) {

            String doctorName = "@" + doctor.getNickname();
            int index = 0;

            URLSpan urlSpan = new URLSpan(String.format("<a here='%s'>%s</a>", doctor.getId(), doctorName));

            ssb.insert(index, doctorName);

            // Exclusive bounds keep text typed at either edge of a mention out of its span.
            ssb.setSpan(urlSpan, index, index + doctorName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        edit.setText(ssb);
        CommonUtil.editSetLastLength(edit);


    }

    /**
     * Clears successPhoto and compresses every selected image into the cache. It returns false at
     * the first failure, leaving later slots null. An empty photosPath gives a zero-length array
     * and true.
     */
    private boolean thumbFiles() {
        successPhoto.clear();
        thumbFiles = new File[photosPath.size()];
        for (int i = 0; i < photosPath.size(); i++) {
            File file = new File(photosPath.get(i));
            // Adding i keeps names distinct within one pass. At 1000 ms, image 2 becomes
            // "1002.jpg".
            String path = FileUtils.getSdCacheFilePath(FileUtils.THUMB, (System.currentTimeMillis() + i) + ".jpg");
            if (BitmapUtils.compressBitmap(file, path)) {
                thumbFiles[i] = new File(path);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除压缩图片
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
        // Nulling the field makes a second call, as review makes after an upload chain, return at
        // once.
        thumbFiles = null;
    }

    /**
     * Builds ",a,b" and strips the first comma to give "a,b". It returns null when nothing was
     * uploaded, so review leaves out the images key.
     */
    private String getUploadPaths() {
        if (successPhoto.size() > 0) {
            String paths = "";
            for (String path : successPhoto) {
                paths += "," + path;
            }
            paths = paths.substring(1);

            return paths;
        } else {
            return null;
        }
    }


    /**
     * Callback for the upload of thumbFiles[position]. On success it stores the returned value and
     * either sends the review or queues the upload of position + 1 with a new callback carrying
     * the same content. Completion is judged by comparing successPhoto's size with
     * thumbFiles.length, which holds only because uploads run strictly one after another.
     */
    class UpLoadHttpCallBack implements HttpCallBack {
        public int position;
        private final CharSequence content;

        public UpLoadHttpCallBack(int position, CharSequence content) {
            this.position = position;
            this.content = content;
        }

        @Override
        public void result(boolean requestSuccess, String response) {


            UpLoadBean bean = JsonUtil.getBean(response, UpLoadBean.class);

            if (requestSuccess && bean != null && bean.httpCheck()) {


                successPhoto.add(bean.object);

                if (successPhoto.size() == thumbFiles.length) {
                    deleteThumb();
                    review(content);
                } else {

                    // The next upload is posted to the main-thread handler, so it starts after
                    // this callback returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("file", thumbFiles[position + 1]);
                            postDialogRequest(true, false, "http://backend.example/xietong/api/common/upload.json", map, new UpLoadHttpCallBack(position + 1, content));
                        }
                    });
                }

            } else {
                // On a failed upload, values from earlier uploads stay in successPhoto until the
                // next send clears them.
                showFailureTost(response, bean, "图片上传失败");
                closeLoadingDialog();
                deleteThumb();
            }
        }
    }

    private Handler handler = new Handler();


    /**
     * Picks the endpoint and id key by type, in the same order as onCreate, with diagnose as the
     * default branch.
     */
    private void review(CharSequence content) {
        deleteThumb();

        String url = "";

        Map<String, Object> map = new HashMap<>();

        if ("REVIEW_SYNERGY".equals(type)) {
            map.put("synergyId", synergyId);
            url = "http://backend.example/xietong/api/synergy/review.json";
        } else if ("REVIEW_POST".equals(type)) {
            map.put("postId", postId);
            map.put("hide", isChecked?1:0);
            url = "http://backend.example/xietong/api/bbs/post/review.json";
        } else {
            map.put("diagnoseId", diagnoseId);
            url = "http://backend.example/xietong/api/diagnose/review.json";
        }

        map.put("doctorId", MyApplication.curUser.getId());
        map.put("content", HtmlText.getNoSpanleStr(content));

        // Ids are joined like the image paths, so doctors "3" and "7" give "3,7". The key is left
        // out when no one is mentioned.
        if (atList != null && atList.size() > 0) {
            String atId = "";
            for (DoctorsBean.Doctor doctor : atList) {
                atId += "," + doctor.getId();
            }
            atId = atId.substring(1);
            map.put("atId", atId);
        }

        if (getUploadPaths() != null) map.put("images", getUploadPaths());

        postDialogRequest(true, url, map, new HttpCallBack() {
            @Override
            public void result(boolean requestSuccess, String response) {

                BaseBean bean = JsonUtil.getBean(response, BaseBean.class);

                if (requestSuccess && bean != null && bean.httpCheck()) {


                    if ("REVIEW_POST".equals(type)) {
                        EventBus.getDefault().post("EVENT_REVIEW");
                    } else if ("REVIEW_SYNERGY".equals(type)) {
                        // Only the synergy type sets a result code for the caller before closing.
                        setResult(1);
                        EventBus.getDefault().post("EVENT_ZHENDUAN_UPDATE");
                    } else {
                        EventBus.getDefault().post("EVENT_ZHENDUAN_UPDATE");
                    }

                    finish();
                } else {
                    // Re-enables send so the user can retry after a failed request.
                    canClick = true;
                    showToast(bean == null ? getErrorMsg(response, "发送失败") : bean.message);

                }
            }
        });

    }

    /**
     * Guards against a second send while one is in progress.
     */
    private boolean canClick = true;

    @Override
    public void rightClick(View v) {
        if (!canClick) return;
        canClick = false;

        final Editable content = edit.getText();
        successPhoto.clear();

        // A send is refused only when both the text and the image list are empty.
        if (TextUtils.isEmpty(content) && photosPath.size() == 0) {
            showToast("请输入评论内容");
            canClick = true;
            return;
        }

        // Every path that dismisses this dialog also re-enables send.
        showLoadingDialog(false, false, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canClick = true;
            }
        });

        // Partially written thumbs are removed when compression fails partway.
        if (!thumbFiles()) {
            deleteThumb();
            closeLoadingDialog();
            showToast("图片压缩失败");
            return;
        }

        // After a successful thumbFiles() the array is never null, and its length is zero when no
        // photos were chosen, which sends the review directly.
        if (thumbFiles != null && thumbFiles.length > 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("file", thumbFiles[0]);
            // Only the first image is sent here. Each later one is started by the previous
            // upload's callback.
            postDialogRequest(true, false, "http://backend.example/xietong/api/common/upload.json", map, new UpLoadHttpCallBack(0, content));
        } else {
            review(content);
        }

    }

    @OnClick({R.id.btnAt, R.id.btnDignosis, R.id.btnListener, R.id.btnBook})
    public void onViewClicked(View view) {
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.btnAt:
                intent.setClass(this, AtUI.class);
                // Passes the current mentions, which may still be null, to the picker.
                intent.putExtra("ATLIST", atList);
                break;
            case R.id.btnDignosis:
                intent.setClass(this, DiagnoseZhiliaoUI.class);
                break;
            case R.id.btnListener:
                intent.setClass(this, DiagnoseFuzhuUI.class);
                break;
            case R.id.btnBook:
                intent.setClass(this, DiagnoseJianChaUI.class);
                break;
        }
        // Every target gets DIAGNOSE_ID, which is null unless the screen was opened for the
        // diagnose type.
        intent.putExtra("DIAGNOSE_ID", diagnoseId);
        startActivity(intent);
    }
}
