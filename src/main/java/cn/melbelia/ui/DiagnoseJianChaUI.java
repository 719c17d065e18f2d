/*
 * Loads suggested-examination options for a diagnosis id, lets the user narrow them by typing and
 * choose an eye, and on save posts the result as an EventReviewDiagnose keyed JIANCHA, then
 * closes. The adapter is created only by a successful response, so both the text watcher and the
 * save handler check it for null. The posted value is an optional eye prefix followed by the
 * chosen examination names separated by commas.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.adapter.JianChaAdapter;
import cn.melbelia.bean.EventReviewDiagnose;
import cn.melbelia.bean.JianChaBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 建议检查
 */
public class DiagnoseJianChaUI extends ActionBarUI {
    @BindView(R.id.allEyes)
    RadioButton allEyes;
    @BindView(R.id.rightEyes)
    RadioButton rightEyes;
    @BindView(R.id.leftEyes)
    RadioButton leftEyes;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.tvHint)
    TextView tvHint;
    /**
     * From the DIAGNOSE_ID extra and sent as the id parameter.
     */
    private String diagnoseId;
    private JianChaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_reviews_other);
        super.onCreate(savedInstanceState);
        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
        // Runs after setContentView so that the bound views are present.
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "建议检查");
        showRightText(true, "保存");
        tvHint.setText("建议检查");
        loadData();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until the examinations arrive there is no adapter, so typed text is not applied.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //建议检查
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", diagnoseId);
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                JianChaBean bean = JsonUtil.getBean(result, JianChaBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // A new adapter replaces any earlier one, resetting its filter and selections.
                    adapter = new JianChaAdapter(DiagnoseJianChaUI.this, bean.object);
                    listview.setAdapter(adapter);
                } else {
                    showFailureTost(result, bean, "数据获取失败");
                }
            }
        };
        String url = "https://service.example/xietong/api/diagnose/inspections.json";
        postDialogRequest(true, url, map, httpCallBack);
    }

    @Override
    public void rightClick(View view) {
        EventReviewDiagnose event = new EventReviewDiagnose();
        event.key = "JIANCHA";
        String type = null;
        // The order is both, left, right, and the first checked option is used. If none is
        // checked, type stays null and no prefix is added.
        if (allEyes.isChecked()) {
            type = "建议检查:双眼";
        } else if (leftEyes.isChecked()) {
            type = "建议检查:左眼";
        } else if (rightEyes.isChecked()) {
            type = "建议检查:右眼";
        }
        String valueStr = "";
        if (adapter != null) {
            // Builds a leading-comma list. For example, examinations X and Y give ",X,Y".
            for (JianChaBean.JianCha chaBean : adapter.getChooseBean()) {
                valueStr += "," + chaBean.name;
            }
        }

        // Without an eye the first comma is cut, leaving "X,Y". With an eye, the prefix is joined
        // to ",X,Y" as is. An empty list with no eye stays empty.
        if (type == null) {
            valueStr = !TextUtils.isEmpty(valueStr) ? valueStr.substring(1) : valueStr;
        } else {
            valueStr = type + valueStr;
        }
        event.value = valueStr;
        // Posted just before the screen closes, to subscribers registered at that time.
        EventBus.getDefault().post(event);
        finish();
    }

}
