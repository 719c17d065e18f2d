/*
 * Edits one block of text and hands it back to the screen that opened it. The EventMsg passed in
 * the EVENT_KEY extra supplies the starting text. On save, its msg is replaced and the same object
 * is posted on EventBus, so the opener recognises it by its key. While open, the screen also
 * subscribes to EventReviewDiagnose and appends text returned by the three helper screens it
 * launches with the diagnose id.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.bean.EventMsg;
import cn.melbelia.bean.EventReviewDiagnose;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.HtmlText;
import cn.talvorix.app.doctor.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChuzhenDataEditUI extends ActionBarUI {
    /**
     * Extra keys for the EventMsg to edit and return, an optional InputType for the field, and the
     * title.
     */
    public static final String EVENT_KEY = "EVENT_KEY";
    public static final String INPUT_TYPE = "INPUT_TYPE";
    public static final String TITLE = "TITLE";


    @BindView(R.id.edit)
    EditText edit;
    @BindView(R.id.btnAt)
    TextView btnAt;
    private EventMsg eventKey;
    private String diagnoseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_chuzhen_edit);
        super.onCreate(savedInstanceState);
        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");

        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        eventKey = (EventMsg) getIntent().getSerializableExtra(EVENT_KEY);
        // -1 marks a missing extra, in which case the field keeps the input type from the layout.
        int inputType = getIntent().getIntExtra(INPUT_TYPE, -1);
        showBack(true, 0);
        showTitle(true, getIntent().getStringExtra(TITLE));
        showRightText(true, "保存");
        btnAt.setVisibility(View.GONE);
        // The field is prefilled only when the event carries text.
        if (eventKey != null && eventKey.msg != null)
            new HtmlText(this, edit, eventKey.msg);
        if (inputType != -1)
            edit.setInputType(inputType);
        CommonUtil.editSetLastLength(edit);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each helper screen gets the diagnose id, or an empty string when none was passed in.
     */
    @OnClick({R.id.btnDignosis, R.id.btnListener,R.id.btnBook})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btnDignosis:
                Intent intent = new Intent(this, DiagnoseZhiliaoUI.class);
                intent.putExtra("DIAGNOSE_ID",diagnoseId==null?"":diagnoseId);
                startActivity(intent);
                break;
            case R.id.btnBook://检验结果
                Intent jianchaIntent = new Intent(this, DiagnoseJianChaUI.class);
                jianchaIntent.putExtra("DIAGNOSE_ID",diagnoseId==null?"":diagnoseId);
                startActivity(jianchaIntent);
                break;
            case R.id.btnListener:
                Intent intent1 = new Intent(this, DiagnoseFuzhuUI.class);
                intent1.putExtra("DIAGNOSE_ID",diagnoseId==null?"":diagnoseId);
                startActivity(intent1);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventReviewDiagnose event) {
        switch (event.key) {
            case "JIANCHA":
                event.value = TextUtils.isEmpty(edit.getText().toString()) ? event.value : ("\n" + event.value);
                edit.append(event.value);
                break;
            case "ZHILIAO":
                event.value = TextUtils.isEmpty(edit.getText().toString()) ? event.value : ("\n" + event.value);
                edit.append(event.value);
                break;
            case "FUZHU":
                event.value = TextUtils.isEmpty(edit.getText().toString()) ? event.value : ("\n" + event.value);
                edit.append(event.value);
                break;
        }
    }

    /**
     * Empty text is refused with a toast. Otherwise the text is posted back only when an EventMsg
     * was supplied; without one the screen still closes and the text is dropped.
     */
    @Override
    public void rightClick(View v) {
        String content = edit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入编辑内容");
            return;
        }
        if (eventKey != null) {
            eventKey.msg = content;
            EventBus.getDefault().post(eventKey);
        }
        finish();
    }
}
