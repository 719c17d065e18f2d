/*
 * Lets the signed-in doctor write or revise a consultation summary in three required fields:
 * specialty description, auxiliary examination and consultation opinion. The fields are prefilled
 * from the ZhenDuanInfo passed in the intent. ZHENDUAN_TYPE decides whether the screen works on a
 * synergy id or a diagnose id. That same check is repeated at submit time to pick the request key
 * and endpoint, so the two always match. While the screen is open, EventReviewDiagnose events
 * append text into the focused field. A successful submit posts "EVENT_ZONGJIE" and closes the
 * screen.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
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
import cn.melbelia.bean.EventReviewDiagnose;
import cn.melbelia.bean.ZhenDuanDetailsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.DisplayUtil;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlText;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HuiZhenZongJieUI extends ActionBarUI {

    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvDocName)
    TextView tvDocName;
    @BindView(R.id.tvDocHospital)
    TextView tvDocHospital;
    @BindView(R.id.tvDocTime)
    TextView tvDocTime;
    @BindView(R.id.btnAt)
    TextView btnAt;

    @BindView(R.id.btnSubmint)
    TextView btnSubmint;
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
    @BindView(R.id.doctorRequestLayout)
    AutoLinearLayout doctorRequestLayout;
    @BindView(R.id.layoutDoctorInfo)
    AutoRelativeLayout layoutDoctorInfo;
    @BindView(R.id.doctorAgreedLayout)
    AutoLinearLayout doctorAgreedLayout;

    /**
     * Only this field or synergyId is set, depending on ZHENDUAN_TYPE. The other stays null.
     */
    private String diagnoseId; // 会诊ID
    // 协同ID
    private String synergyId;
    /**
     * Read from the intent in onCreate and read again by the submit failure callback to choose its
     * message.
     */
    private ZhenDuanDetailsBean.ZhenDuanInfo details;
    /**
     * Kept so the submit branch repeats the choice made in onCreate.
     */
    private String zhenduanType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_huizhen_zongjie);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy, so onEventMainThread only receives events while
        // this screen exists.
        EventBus.getDefault().register(this);
        showBack(true, 0);
        showTitle(true, "会诊总结");
        btnAt.setVisibility(View.GONE);

        details = (ZhenDuanDetailsBean.ZhenDuanInfo) getIntent().getSerializableExtra("ZHENDUAN_DETAILS");

        zhenduanType = getIntent().getStringExtra("ZHENDUAN_TYPE");
        if ("ZHENDUAN_XIETONG".equals(zhenduanType)){
            synergyId = getIntent().getStringExtra("SYNERGY_ID");
        }else{
            diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
        }

        // With status "9" and a first-info record, the screen shows that record's avatar, name,
        // hospital and date, plus the request layout, and relabels the submit button as modify.
        // Any other status keeps the layout defaults.
        if ("9".equals(details.getStatus()) && details.getFirstInfo() != null) {
            layoutDoctorInfo.setVisibility(View.VISIBLE);
            GlideUtils.loadAvatar(this, details.getFirstInfo().avatar, ivAvatar);
            tvDocName.setText(details.getFirstInfo().nickname);
            tvDocHospital.setText(details.getFirstInfo().hospital);
            tvDocTime.setText(details.getFirstInfo().createDate);

            doctorRequestLayout.setVisibility(View.VISIBLE);
            btnSubmint.setText("修改");
        }
        // Prefills each editor from details with the three-argument HtmlText constructor.
        new HtmlText(this,etZhuanKe,details.getDescription());
        new HtmlText(this,etFuZhu,details.getExamine());
        new HtmlText(this,etHuiZhen,details.getHuizhenOpinion());
        initDoctor();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initDoctor() {
        // Clears the avatar strip so a repeated call does not stack avatars. doctorAgreedLayout is
        // not cleared here.
        doctorsLayout.removeAllViews();
        if (details == null) {
            return;
        }
        List<ZhenDuanDetailsBean.Doctor> doctors = details.getDoctors();
        // The first child of doctorAgreedLayout serves as a style template. Each status line
        // copies its text colors, pixel text size and layout params, so that child must be a
        // TextView.
        TextView textView = (TextView) doctorAgreedLayout.getChildAt(0);
        if (doctors != null && doctors.size() > 0) {
            tuijianLayout.setVisibility(View.VISIBLE);

            // Avatars are 25dp squares with a 10dp right margin, both converted to pixels for this
            // screen.
            int edge = DisplayUtil.dp2px(this, 25f);
            int ml = DisplayUtil.dp2px(this, 10f);
            for (ZhenDuanDetailsBean.Doctor doctor : doctors) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(edge, edge);
                llp.rightMargin = ml;
                doctorsLayout.addView(imageView, llp);
                GlideUtils.loadAvatar(this, doctor.avatar, imageView);

                if (details != null) {
                    TextView tv = new TextView(this);
                    int color = Color.parseColor("#323232");
                    String text;
                    // audit "1" means agreed and "0" means refused (shown in red). Any other
                    // value, null included, means pending. The default color is #323232.
                    if ("1".equals(doctor.audit)) {
                        text = "已同意";
                    } else if ("0".equals(doctor.audit)) {
                        text = "已拒绝";
                        color = Color.parseColor("#FB2B2B");
                    } else {
                        text = "待同意";
                    }
                    text = doctor.nickname + "  " + text;
                    // Every status word is three characters, so the last three are colored. For
                    // example, a nickname of "Li" gives "Li  已同意" (length 7), and indices 4 to 7
                    // are colored.
                    tv.setText(CommonUtil.getColorText(text, text.length() - 3, text.length(), color));
                    tv.setTextColor(textView.getTextColors());
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
                    tv.setLayoutParams(textView.getLayoutParams());
                    doctorAgreedLayout.addView(tv);
                }
            }
        }
    }

    /**
     * Returns whichever of the three editors has focus, checked in order. If none has focus, it
     * falls back to etZhuanKe.
     */
    public EditText getFocusEdit() {
        if (etZhuanKe.hasFocus()) {
            return etZhuanKe;
        } else if (etFuZhu.hasFocus()) {
            return etFuZhu;
        } else if (etHuiZhen.hasFocus()) {
            return etHuiZhen;
        } else {
            return etZhuanKe;
        }
    }

    @Subscribe
    public void onEventMainThread(EventReviewDiagnose bean) {
        EditText editText = getFocusEdit();
        // A newline goes first only when the field already has text. For example, "abc" plus value
        // "x" becomes "abc\nx". This also changes bean.value itself.
        bean.value = TextUtils.isEmpty(editText.getText().toString()) ? bean.value : "\n" + bean.value;
        editText.append(bean.value);
    }

    @OnClick({R.id.btnDignosis, R.id.btnListener, R.id.btnBook, R.id.btnSubmint})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Each of the three helper screens receives only diagnoseId.
            case R.id.btnDignosis:
                Intent intent = new Intent(this, DiagnoseZhiliaoUI.class);
                intent.putExtra("DIAGNOSE_ID", diagnoseId);
                startActivity(intent);
                break;
            case R.id.btnListener:
                intent = new Intent(this, DiagnoseFuzhuUI.class);
                intent.putExtra("DIAGNOSE_ID", diagnoseId);
                startActivity(intent);
                break;
            case R.id.btnBook:
                intent = new Intent(this, DiagnoseJianChaUI.class);
                intent.putExtra("DIAGNOSE_ID", diagnoseId);
                startActivity(intent);
                break;
            case R.id.btnSubmint:
                final String zhuanke = etZhuanKe.getText().toString();
                final String fuzhu = etFuZhu.getText().toString();
                final String huizhen = etHuiZhen.getText().toString();
                // Fields are checked in order, and the first empty one shows its own toast and
                // stops the submit. TextUtils.isEmpty lets whitespace-only text through.
                if (TextUtils.isEmpty(zhuanke)) {
                    showToast("请填写专科描述内容");
                    return;
                }
                if (TextUtils.isEmpty(fuzhu)) {
                    showToast("请填写辅助检查内容");
                    return;
                }
                if (TextUtils.isEmpty(huizhen)) {
                    showToast("请填写会诊意见");
                    return;
                }
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("doctorId", MyApplication.curUser.getId());
                String url;
                // Same test as onCreate, so the key sent (synergyId or diagnoseId) is the one that
                // was actually read from the intent.
                if ("ZHENDUAN_XIETONG".equals(zhenduanType)){
                    data.put("synergyId", synergyId);
                    url = "http://app.example/xietong/api/synergy/summary.json";
                }else{
                    data.put("diagnoseId", diagnoseId);
                    url = "http://app.example/xietong/api/diagnose/consultation/summary.json";
                }
                data.put("examine", fuzhu);
                data.put("huizhenOpinion", huizhen);
                data.put("description", zhuanke);

                postDialogRequest(true, url, data, new HttpCallBack() {
                    @Override
                    public void result(boolean success, String result) {
                        BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                        if (success && bean != null && bean.httpCheck()) {
                            showToast(bean.message);
                            // Posts a plain String event. Subscribers that take a String argument
                            // receive it.
                            EventBus.getDefault().post("EVENT_ZONGJIE");
                            finish();
                        } else {
                            // The failure text follows status "9": modify failed for a revision,
                            // submit failed otherwise.
                            showFailureTost(result, bean, "9".equals(details.getStatus()) ? "修改失败" : "提交失败");
                        }
                    }
                });
                break;
        }
    }
}
