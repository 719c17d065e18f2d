/*
 * Shows a consultation summary read-only, with the avatars of the doctors involved, and lets the
 * current doctor agree or refuse it. All ids and the ZhenDuanInfo come from the intent. The agree
 * and refuse buttons stay only when status is "9" and the caller did not pass DETAILS_JUMP. Either
 * button calls agreed, which posts operate 1 or 0 to the diagnose or synergy endpoint. On success
 * it posts "EVENT_ZHENDUAN_UPDATE" and closes the screen.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.ZhenDuanDetailsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.DisplayUtil;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HuiZhenZongJieUI2 extends ActionBarUI {

    @BindView(R.id.btnOK)
    TextView btnOK;
    @BindView(R.id.btnNo)
    TextView btnNo;
    @BindView(R.id.etZhuanKe)
    EditText etZhuanKe;
    @BindView(R.id.etFuZhu)
    EditText etFuZhu;
    @BindView(R.id.etHuiZhen)
    EditText etHuiZhen;
    @BindView(R.id.doctorsLayout)
    LinearLayout doctorsLayout;
    @BindView(R.id.tuijianLayout)
    View tuijianLayout;
    /**
     * Both ids are read every time. In agreed, a non-null diagnoseId takes precedence over
     * synergyId.
     */
    private String diagnoseId; // 会诊ID
    private String synergyId; // 协同ID
    private ZhenDuanDetailsBean.ZhenDuanInfo details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_huizhen_zongjie2);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "会诊总结");

        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
        synergyId = getIntent().getStringExtra("SYNERGY_ID");
        details = (ZhenDuanDetailsBean.ZhenDuanInfo) getIntent().getSerializableExtra("ZHENDUAN_DETAILS");
        // Turning off touch focus keeps the keyboard from opening, so the prefilled text can be
        // read but not edited by tapping.
        etZhuanKe.setFocusableInTouchMode(false);
        etFuZhu.setFocusableInTouchMode(false);
        etHuiZhen.setFocusableInTouchMode(false);

        // Uses the four-argument HtmlText constructor with true, unlike the editable summary
        // screen, which uses three arguments.
        new HtmlText(this, etZhuanKe, details.getDescription(), true);
        new HtmlText(this, etFuZhu, details.getExamine(), true);
        new HtmlText(this, etHuiZhen, details.getHuizhenOpinion(), true);
        // Any status other than "9" hides both buttons, leaving a pure view.
        if (!"9".equals(details.getStatus())) {
            btnOK.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
        }
        // A caller turns the buttons off by putting this extra with a value equal to the constant
        // itself. Any other value or no extra leaves them to the status check.
        String jump = getIntent().getStringExtra(DETAILS_JUMP);
        if (DETAILS_JUMP.equals(jump)){
            btnOK.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
        }
        initDoctor();
    }

    private void initDoctor() {
        doctorsLayout.removeAllViews();
        if (details == null) {
            return;
        }
        List<ZhenDuanDetailsBean.Doctor> doctors = details.getDoctors();
        if (doctors != null && doctors.size() > 0) {
            tuijianLayout.setVisibility(View.VISIBLE);

            int edge = DisplayUtil.dp2px(this, 25f);
            int ml = DisplayUtil.dp2px(this, 10f);
            for (ZhenDuanDetailsBean.Doctor doctor : doctors) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(edge, edge);
                llp.rightMargin = ml;
                doctorsLayout.addView(imageView, llp);
                GlideUtils.loadAvatar(this, doctor.avatar, imageView);
            }
        }
    }
    /**
     * Used as both the extra key and its expected value.
     */
    public static final String DETAILS_JUMP = "DETAILS_JUMP";
    @OnClick({R.id.btnOK, R.id.btnNo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnOK:
                agreed(1);
                break;
            case R.id.btnNo:
                agreed(0);
                break;
        }
    }

    /**
     * agreed is 1 for agree and 0 for refuse, sent as "operate", and it also picks the failure
     * message.
     */
    private void agreed(final int agreed) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("doctorId", MyApplication.curUser.getId());
        String url;
        // If diagnoseId is null, the synergy branch runs, whatever synergyId holds.
        if (diagnoseId != null) {
            data.put("diagnoseId", diagnoseId);
            url = "http://app.example/xietong/api/diagnose/consultation/summary/operate.json";
        } else {
            data.put("synergyId", synergyId);
            url = "http://app.example/xietong/api/synergy/summary/operate.json";
        }
        data.put("operate", agreed);

        postDialogRequest(true, url, data, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    // Posts a plain String so listeners can refresh the summary state before this
                    // screen closes.
                    EventBus.getDefault().post("EVENT_ZHENDUAN_UPDATE");
                    finish();
                } else {
                    showFailureTost(result, bean, agreed == 1 ? "同意失败" : "拒绝失败");
                }
            }
        });
    }
}
