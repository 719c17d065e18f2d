/*
 * Collects the two texts of a diagnosis, a specialist description and an opinion, for an initial
 * or follow-up visit chosen by the TYPE extra, and sends them to the server. Each text starts from
 * an intent extra. It is replaced when ChuzhenDataEditUI posts back the EventMsg this screen gave
 * it, matched by key, and the check boxes mark which texts are filled. Save and submit run the
 * same request and differ only in the done flag.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventMsg;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChuzhenDataUI extends ActionBarUI {
    /**
     * TYPE values; any TYPE other than TYPE_FUZHEN is shown as an initial visit.
     */
    public final static String TYPE_CHUZHEN = "TYPE_CHUZHEN";
    public final static String TYPE_FUZHEN = "TYPE_FUZHEN";
    /**
     * Used both as intent extra names for the starting texts and as EventMsg keys that route
     * edited texts back to the right field.
     */
    public static final String EVENT_ZHUANKE = "EVENT_ZHUANKE";
    public static final String EVENT_HUIZHEN = "EVENT_HUIZHEN";
    private String diagnoseId;
    @BindView(R.id.checkPatient)
    CheckBox checkPatient;
    @BindView(R.id.checkChuzhen)
    CheckBox checkChuzhen;
    @BindView(R.id.checkZhuanke)
    CheckBox checkZhuanke;
    @BindView(R.id.btn_save)
    Button btn_save;
    public static final String TYPE = "TYPE";
    private String type;
    @BindView(R.id.tvOpinion)
    TextView tvOpinion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_zhenduan_data);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        EventBus.getDefault().register(this);
        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
        zhuankeOpinion = getIntent().getStringExtra(EVENT_ZHUANKE);
        huizhenOpinion = getIntent().getStringExtra(EVENT_HUIZHEN);
        // The TYPE extra must be present, because it is compared with equals right away.
        type = getIntent().getStringExtra(TYPE);
        showTitle(true, type.equals(TYPE_FUZHEN) ? "复诊资料" : "初诊资料");
        btn_save.setText(type.equals(TYPE_FUZHEN) ? "保存复诊资料" : "保存初诊资料");
        tvOpinion.setText(type.equals(TYPE_FUZHEN) ? "复诊资料" : "初诊资料");
        if (!TextUtils.isEmpty(zhuankeOpinion)) {
            checkZhuanke.setChecked(true);
        }
        if (!TextUtils.isEmpty(huizhenOpinion)) {
            checkChuzhen.setChecked(true);
        }
        // The patient box is checked unconditionally; only the other two boxes reflect whether
        // their text is set.
        checkPatient.setChecked(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the edited text in the field named by the event key and checks that field's box;
     * events with other keys are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventMsg event) {
        switch (event.key) {
            case EVENT_ZHUANKE:
                zhuankeOpinion = event.msg;
                checkZhuanke.setChecked(true);
                break;
            case EVENT_HUIZHEN:
                huizhenOpinion = event.msg;
                checkChuzhen.setChecked(true);
                break;
        }

    }

    /**
     * Null until filled from an extra or an event; updateData refuses to send while either one is
     * empty.
     */
    private String zhuankeOpinion;
    private String huizhenOpinion;

    @OnClick({R.id.btn_patient, R.id.btn_zhuanke, R.id.btn_chuzhen, R.id.btn_save, R.id.btn_submit})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_patient:
                Intent patient = new Intent(this, ClinicalHistoryUI.class);
                patient.putExtra("DIAGNOSE_ID", diagnoseId);
                startActivity(patient);
                break;
            case R.id.btn_zhuanke:
                Intent intent = new Intent(this, ChuzhenDataEditUI.class);
                intent.putExtra("DIAGNOSE_ID", diagnoseId);
                intent.putExtra(ChuzhenDataEditUI.TITLE, "专科描述");
                // The current text travels inside the EventMsg so the editor opens prefilled, and
                // the edited text comes back in that same object under this key.
                intent.putExtra(ChuzhenDataEditUI.EVENT_KEY, new EventMsg(EVENT_ZHUANKE, zhuankeOpinion));
                startActivity(intent);
                break;
            case R.id.btn_chuzhen:
                Intent intent1 = new Intent(this, ChuzhenDataEditUI.class);
                intent1.putExtra(ChuzhenDataEditUI.TITLE, type.equals(TYPE_FUZHEN) ? "复诊意见" : "初诊意见");
                intent1.putExtra("DIAGNOSE_ID", diagnoseId);
                intent1.putExtra(ChuzhenDataEditUI.EVENT_KEY, new EventMsg(EVENT_HUIZHEN, huizhenOpinion));
                startActivity(intent1);
                break;
            // Save sends done=2 and submit sends done=1; both go through the same checks.
            case R.id.btn_save:
                updateData(2);
                break;
            case R.id.btn_submit:
                updateData(1);
                break;
        }
    }

    /**
     * Checks the description first, then the opinion, and reports each missing one with its own
     * toast. On success it posts the plain string "EVENT_UPDATE", which reaches String
     * subscribers, and closes. On failure it shows the server's message or, when no bean was
     * obtained, the text getErrorMsg derives from the raw json.
     */
    private void updateData(final int isDone) {
        if (TextUtils.isEmpty(zhuankeOpinion)) {
            showToast("请填写专科描述");
            return;
        }
        if (TextUtils.isEmpty(huizhenOpinion)) {
            showToast("请填写会诊意见");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("diagnoseId", diagnoseId);
        params.put("newOpinion", huizhenOpinion);
        params.put("description", zhuankeOpinion);
        params.put("done", isDone);
        String url = "http://server.example/xietong/api/diagnose/update.json";
        postDialogRequest(true, url, params, new HttpCallBack() {
            @Override
            public void result(boolean suc, String json) {
                BaseBean bb = JsonUtil.getBean(json, BaseBean.class);
                if (suc && bb != null && bb.httpCheck()) {
                    EventBus.getDefault().post("EVENT_UPDATE");
                    finish();
                } else {
                    showToast(bb == null ? getErrorMsg(json, "资料提交失败") : bb.message);
                }
            }
        });

    }
}
