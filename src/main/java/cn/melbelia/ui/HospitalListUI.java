/*
 * Lists the hospitals of one area so the user can pick one and hand the choice back to the caller.
 * onCreate builds the list, then starts the load and the search listeners. loadData posts the area
 * id and fills two lists: allDatas keeps the full server result, and datas is the list the adapter
 * shows. Typing in the search box or pressing its search key refills datas in place with the
 * allDatas entries whose name contains the text. A tap on a row posts an EventChooseBean tagged
 * EVENT_HOSPITAL on EventBus and closes the screen.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.adapter.HosptialAdapter;
import cn.melbelia.bean.EventChooseBean;
import cn.melbelia.bean.HospitalBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.inter.ChooseClick;
import cn.melbelia.utils.CheckUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HospitalListUI extends ActionBarUI {
    /**
     * Tag carried by the EventChooseBean, so subscribers can tell a hospital choice from other
     * choose events.
     */
    public static final String EVENT_HOSPITAL = "EVENT_HOSPITAL";
    /**
     * Intent extra key for the area id sent to the server. If it is missing, an empty string is
     * sent instead.
     */
    public static final String AREA_ID = "AREA_ID";
    private ListView listView;
    private HosptialAdapter adapter;
    /**
     * The adapter holds this exact list object, so it is only ever cleared and refilled before
     * notifyDataSetChanged. Assigning a new list to the field would leave the adapter showing the
     * old one.
     */
    private List<HospitalBean.Hospital> datas = new ArrayList<>();
    /**
     * Unfiltered server result. Every filter starts from here, which lets datas shrink and later
     * grow back.
     */
    private List<HospitalBean.Hospital> allDatas = new ArrayList<>();
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_hospital_list);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "医院");
        listView = (ListView) findViewById(R.id.listview);
        etSearch = (EditText) findViewById(R.id.et_search);

        // 显示没有数据的提示
        View view = LayoutInflater.from(this).inflate(R.layout.layout_hint, listView, false);
        TextView tv = (TextView) view.findViewById(R.id.hintText);
        tv.setText("该城市没有可选择的医院!");
        ((ViewGroup) listView.getParent()).addView(view);
        listView.setEmptyView(view);

        // 添加Footer提醒语
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_text_hint, null);
        TextView tvHint = (TextView) footView.findViewById(R.id.tvHint);
        tvHint.setText("若您所在医院不在列表中请致电或编辑短信“医院全称+医院通讯地址”到客服电话10000000000。待后台录入该医院再提交资料申请。");
        // The footer is added before setAdapter below, which older Android ListView versions
        // require for footers.
        listView.addFooterView(footView);

        adapter = new HosptialAdapter(this, datas);
        adapter.setChooseClick(new ChooseClick() {
            @Override
            public void choose(int position) {
                // 发送选中的医院
                EventBus.getDefault().post(new EventChooseBean(EVENT_HOSPITAL, adapter.getItem(position)));
                finish();
            }
        });
        listView.setAdapter(adapter);
        loadData();
        initListener();
    }

    private void loadData() {
        String areaId = getIntent().getStringExtra(AREA_ID);
        Map<String, Object> data = new HashMap<>();
        data.put("areaId", areaId == null ? "" : areaId);
        postDialogRequest(true, "http://app.example/xietong/api/hospitals.json", data, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                HospitalBean bean = JsonUtil.getBean(result, HospitalBean.class);
                // A load counts as good only if the request succeeded, the JSON parsed and
                // httpCheck passes. Otherwise showFailureTost gets the raw result, the bean
                // (possibly null) and a fallback message.
                if (success && bean != null && bean.httpCheck()) {
                    // Both lists are cleared first, so a repeated load does not duplicate entries.
                    // Search text already in the box is not applied again here, so the full list
                    // is shown.
                    datas.clear();
                    allDatas.clear();
                    allDatas.addAll(bean.object);
                    datas.addAll(bean.object);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                } else {
                    showFailureTost(result, bean, "获取数据失败");
                }
            }
        });
    }

    private void initListener() {
        // 当点击软件盘上的搜索后,根据输入的关键字筛选数据
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search and the send keyboard actions filter, and both hide the
                // keyboard. Returning false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = etSearch.getText().toString();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    // Blank text leaves the list as it is here. The text watcher below puts the
                    // full list back.
                    if (!CheckUtil.isNullOrNil(text)) {
                        List<HospitalBean.Hospital> temp = new ArrayList<HospitalBean.Hospital>();
                        for (HospitalBean.Hospital deps : allDatas) {
                            // Case-sensitive substring match. For example, "人民" keeps every
                            // hospital whose name contains those two characters.
                            if (deps.name.contains(text)) {
                                temp.add(deps);
                            }
                        }
                        datas.clear();
                        datas.addAll(temp);
                        adapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        // 当编辑框从有内容到被清空后,重新显示完整数据
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the editor rather than s. Each change filters allDatas again from scratch,
                // so deleting characters widens the result: "AB" back to "A" shows every "A" match
                // again.
                String text = etSearch.getText().toString();
                if (!CheckUtil.isNullOrNil(text)) {
                    List<HospitalBean.Hospital> temp = new ArrayList<>();
                    for (HospitalBean.Hospital deps : allDatas) {
                        if (deps.name.contains(text)) {
                            temp.add(deps);
                        }
                    }
                    datas.clear();
                    datas.addAll(temp);
                    adapter.notifyDataSetChanged();
                } else {
                    // Text that CheckUtil treats as blank puts the whole server list back.
                    datas.clear();
                    datas.addAll(allDatas);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
