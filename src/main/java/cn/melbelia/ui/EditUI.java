/*
 * A single-field text editor. The caller supplies a title, an optional input type, whether to show
 * the footer, and an EventMsg whose msg fills the field at start. Saving rejects empty text,
 * checks phone or email format when the input type asks for it, writes the text into the same
 * EventMsg, posts it on EventBus and closes. While open, the screen appends the value of each
 * EventReviewDiagnose event it receives. The footer buttons open one of three screens with an
 * empty DIAGNOSE_ID.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.bean.EventMsg;
import cn.melbelia.bean.EventReviewDiagnose;
import cn.melbelia.utils.CheckUtil;
import cn.melbelia.utils.CommonUtil;
import cn.talvorix.app.doctor.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 编辑UI
 */
public class EditUI extends ActionBarUI {
    public static final String INPUT_TYPE = "INPUT_TYPE";
    public static final String TITLE = "TITLE";
    public static final String NEED_NAVIGATION = "NEED_NAVIGATION";
    public static final String EVENT_KEY = "EVENT_KEY";
    @BindView(R.id.edit)
    EditText edit;
    @BindView(R.id.btnAt)
    TextView btnAt;
    @BindView(R.id.layoutFoot)
    LinearLayout layoutFoot;

    /**
     * Set to -1 when the INPUT_TYPE extra is absent. In that case the EditText keeps its layout
     * input type and no format check runs.
     */
    private int inputType;
    /**
     * When null, saving validates the text and then closes without posting anything.
     */
    private EventMsg eventKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_edit);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        eventKey = (EventMsg) getIntent().getSerializableExtra(EVENT_KEY);
        inputType = getIntent().getIntExtra(INPUT_TYPE, -1);
        boolean needNavigation = getIntent().getBooleanExtra(NEED_NAVIGATION, false);
        // The footer with the three launch buttons only appears when the caller asks for it.
        layoutFoot.setVisibility(needNavigation ? View.VISIBLE : View.GONE);
        btnAt.setVisibility(View.GONE);
        showBack(true, 0);
        showTitle(true, getIntent().getStringExtra(TITLE));
        showRightText(true, "保存");
        if (inputType != -1) {
            edit.setInputType(inputType);
        }
        if (null != eventKey && null != eventKey.msg) {
            edit.setText(eventKey.msg);
            CommonUtil.editSetLastLength(edit);
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
//获得三个标签
    @Subscribe
    public void onEventMainThread(EventReviewDiagnose event) {

        // Each of the three known keys appends the event value to the end of the current text. Any
        // other key is ignored.
        switch (event.key) {
            case "JIANCHA":
                String str=edit.getText().toString();
                if (!TextUtils.isEmpty(str)){
                }
                event.value=event.value;
                edit.append(event.value);
                break;
            case "ZHILIAO":
                String str1=edit.getText().toString();
                if (!TextUtils.isEmpty(str1)){
                }
                event.value=event.value;
                edit.append(event.value);
                break;
            case "FUZHU":
                String str2=edit.getText().toString();
                if (!TextUtils.isEmpty(str2)){
                }
                event.value=event.value;
                edit.append(event.value);
                break;
        }
    }

    @Override
    public void rightClick(View v) {
        String editText = edit.getText().toString();
        // Empty text never reaches the format checks or the post.
        if (TextUtils.isEmpty(editText)) {
            showToast("请输入编辑内容");
            return;
        }
        // The whole value is compared, so 33 (text class plus email variation) skips the email
        // check.
        if (InputType.TYPE_CLASS_PHONE == inputType && !CheckUtil.isMobile(editText)) {
            // The phone check runs only when the extra equals TYPE_CLASS_PHONE exactly.
            showToast("请输入正确的手机号");
            return;
        }
        if (InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS == inputType && !CheckUtil.isEmail(editText)) {
            showToast("请输入正确的邮箱地址");
            return;
        }
        if (null != eventKey) {
            // The text is written into the object that came in through the intent, and that object
            // is posted. A subscriber can therefore match it to the field that opened the editor.
            eventKey.msg = editText;
            EventBus.getDefault().post(eventKey);
        }
        finish();
    }

    @OnClick({R.id.btnBook, R.id.btnDignosis, R.id.btnListener})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btnBook:
                intent.setClass(this, DiagnoseJianChaUI.class);
                break;
            case R.id.btnDignosis:
                intent.setClass(this, DiagnoseZhiliaoUI.class);
                break;
            case R.id.btnListener:
                intent.setClass(this, DiagnoseFuzhuUI.class);
                break;
        }
        // Each of the three screens is started with an empty DIAGNOSE_ID.
        intent.putExtra("DIAGNOSE_ID", "");
        startActivity(intent);
    }
}
