/*
 * Lets the doctor pick one or more doctors, either from five tabbed lists or from a keyword
 * search, and then submit the picks to the server. Picks live in chooseDoctors, keyed by doctor
 * id. hasDoctor and selectChange are public so other views can query and toggle the picks, and
 * each toggle refreshes the search list and the price total. The bottom bar's click uses the API
 * and SYNERGY_ID extras to choose between re-inviting doctors and publishing a case. Both paths
 * open XietongOrderUI and close this screen once the server accepts.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.DoctorSearchAdapter;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.bean.EventCase;
import cn.melbelia.bean.XietongPostBean;
import cn.melbelia.fragment.DoctorSelectFm;
import cn.melbelia.http.HttpConfig;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.ArithUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.greenrobot.eventbus.EventBus;

public class ChooseDoctorUI2 extends ActionBarUI {

    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.tbItems)
    TabLayout tbItems;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.doctorListLayout)
    LinearLayout doctorListLayout;
    @BindView(R.id.ll_bottom)
    View ll_bottom;
    /**
     * Adapter for the search results list; it is notified after every toggle so the rows it shows
     * are redrawn against the new selection.
     */
    private DoctorSearchAdapter searchAdapter;

    /**
     * True when the id is a key of chooseDoctors; stored values are never null because
     * selectChange stores the doctor object it was handed.
     */
    public boolean hasDoctor(String doctorId) {
        return chooseDoctors.get(doctorId) != null;
    }

    /**
     * Toggles a doctor in or out of the selection, then rebuilds the total from scratch over every
     * picked doctor, so removals lower it too. Free doctors are skipped and an empty amount counts
     * as 0.00. Example: picks with amounts "120.5" and "" plus one free doctor sum to 120.5
     * through ArithUtil.add at scale 2.
     */
    public void selectChange(DoctorsBean.Doctor doctor) {
        if (hasDoctor(doctor.getId())) {
            chooseDoctors.remove(doctor.getId());
        } else {
            chooseDoctors.put(doctor.getId(), doctor);
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        String total = "0.00";
        for (Entry<String, DoctorsBean.Doctor> entry : chooseDoctors.entrySet()) {
            if (entry.getValue().isFreeDoctor()) continue;
            String a = entry.getValue().getAmount();
            if (TextUtils.isEmpty(a)) {
                a = "0.00";
            }
            total = ArithUtil.add(total, a, 2);
        }
        tvTotal.setText("￥" + total);

    }

    /**
     * Joins the picked ids by prefixing each with a comma and then cutting the first character:
     * ids 7 and 9 give ",7,9", then "7,9". With no picks it returns an empty string. Order follows
     * HashMap iteration, not the order of picking.
     */
    private String getDoctorsId() {
        String id = "";
        for (Entry<String, DoctorsBean.Doctor> entry : chooseDoctors.entrySet()) {
            id += "," + entry.getValue().getId();
        }
        if (id.length() != 0) {
            id = id.substring(1);
        }
        return id;
    }

    /**
     * The right-hand text is shown only while search results are on screen. Clearing the field
     * fires searchChange, which hides the results and that text and brings back the tabbed lists.
     */
    @Override
    public void rightClick(View v) {
        etSearch.setText("");
    }

    /**
     * Keyed by id, so a doctor shown both in a tab and in the search results is held once, and
     * toggling from either place removes the same entry.
     */
    private Map<String, DoctorsBean.Doctor> chooseDoctors = new HashMap<>();
    /**
     * One fragment per tab, in the same index order as the tabs added in onCreate; tabListener
     * looks fragments up by tab position.
     */
    private List<DoctorSelectFm> fms = new ArrayList<>();

    /**
     * Intent extras. When diagnoseId and synergyId are both empty the bottom bar is hidden.
     * synergyId scopes the lists and the search, and api selects the re-invite path.
     */
    private String diagnoseId;
    private String synergyId;
    private String api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_doctorlist);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "选择医生");
        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
        synergyId = getIntent().getStringExtra("SYNERGY_ID");
        api = getIntent().getStringExtra("API");
        if (TextUtils.isEmpty(diagnoseId) && TextUtils.isEmpty(synergyId)) {
            ll_bottom.setVisibility(View.GONE);
        }
        searchAdapter = new DoctorSearchAdapter(this);
        listview.setAdapter(searchAdapter);
        // Tab positions 0 to 4 pair with fragment type codes 4, 1, 2, 3 and 5. search repeats this
        // mapping by hand, so reordering the tabs means changing both places.
        tbItems.addTab(tbItems.newTab().setText("协同联盟"));
        tbItems.addTab(tbItems.newTab().setText("本科"));
        tbItems.addTab(tbItems.newTab().setText("本院"));
        tbItems.addTab(tbItems.newTab().setText("本地"));
        tbItems.addTab(tbItems.newTab().setText("联系人"));
        fms.add(new DoctorSelectFm().setType("4", synergyId));
        fms.add(new DoctorSelectFm().setType("1", synergyId));
        fms.add(new DoctorSelectFm().setType("2", synergyId));
        fms.add(new DoctorSelectFm().setType("3", synergyId));
        fms.add(new DoctorSelectFm().setType("5", synergyId));
        tbItems.addOnTabSelectedListener(tabListener);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tbItems));
        HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), fms);
        viewPager.setAdapter(adapter);
        // The first tab became selected when it was added, before tabListener was attached, so no
        // callback fires for it. Its fragment is told directly instead, with null in place of a
        // tab.
        fms.get(0).onTabSelected(null);
        etSearch.addTextChangedListener(searchChange);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action sends a request. Blank text consumes the
                // action without searching, and typing alone never searches.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String editStr = v.getText().toString();
                    if (!TextUtils.isEmpty(editStr)) {
                        search(editStr);
                    }
                    return true;
                }
                return false;
            }
        });
        listview.setVisibility(View.GONE);
    }

    /**
     * Forwards each tab callback to the fragment at the same position and switches the pager
     * without animation.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            fms.get(tab.getPosition()).onTabSelected(tab);
            viewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            fms.get(tab.getPosition()).onTabUnselected(tab);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            fms.get(tab.getPosition()).onTabReselected(tab);
        }
    };

    /**
     * Back first clears a non-empty search field, which returns to the tabbed lists; only a back
     * press with an empty field runs the default action.
     */
    @Override
    public void leftClick(View v) {
        if (TextUtils.isEmpty(etSearch.getText())) {
            super.leftClick(v);
        } else {
            etSearch.setText("");
        }
    }

    private TextWatcher searchChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only an emptied field restores the tabbed lists and hides the confirm text; other
            // edits leave the current view as it is.
            if (TextUtils.isEmpty(s)) {
                listview.setVisibility(View.GONE);
                doctorListLayout.setVisibility(View.VISIBLE);
                showRightText(false, "");
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Posts the keyword with the user's id and a type derived from the selected tab: position 0
     * sends 4, position 4 sends 5, and positions 1 to 3 are sent as they are, matching the
     * fragment codes set in onCreate. An empty result only shows a toast and keeps the previous
     * view. A non-empty result replaces the adapter data and shows the list with the confirm text.
     */
    private void search(final String keyword) {
        final Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("doctorId", MyApplication.curUser.getId());
        int curPage = tbItems.getSelectedTabPosition();
        if (curPage == 0) {//协同
            params.put("type", 4);
        } else if (curPage == 4) {//联系人
            params.put("type", 5);
        } else {
            params.put("type", curPage);
        }
        params.put("serviceType", "3");
        if (!TextUtils.isEmpty(synergyId))
            params.put("synergyId", synergyId);
        String url = "http://server.example/xietong/api/doctor/list.json";
        postDialogRequest(true, url, params, new HttpCallBack() {
            @Override
            public void result(boolean suc, String json) {
                DoctorsBean bb = JsonUtil.getBean(json, DoctorsBean.class);
                if (suc && bb != null && bb.httpCheck()) {
                    List<DoctorsBean.Doctor> dataSet = bb.getObject();
                    if (dataSet == null || dataSet.size() == 0) {
                        showToast("没有搜索到“" + keyword + "”医生");
                    } else {
                        showRightText(true, "确定");
                        listview.setVisibility(View.VISIBLE);
                        doctorListLayout.setVisibility(View.GONE);
                        searchAdapter.resetNotify(dataSet);
                    }

                } else {
                    showFailureTost(json, bb, "搜索失败");
                }
            }
        });
    }

    /**
     * Publishes a case with the comma-joined doctor ids, adding diagnoseId and synergyId only when
     * present (the latter under the key id). Success also needs a synergy id in the reply. On
     * success it posts DOCTOR_ADD, opens XietongOrderUI with that id and the TYPE extra this
     * screen was started with, and closes this screen.
     */
    private void createCase() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("doctorIds", getDoctorsId());
        if (!TextUtils.isEmpty(diagnoseId))
            params.put("diagnoseId", diagnoseId);
        if (!TextUtils.isEmpty(synergyId))
            params.put("id", synergyId);
        String url = "http://server.example/xietong/api/synergy/publish.json";

        postDialogRequest(true, url, params, new HttpCallBack() {
            @Override
            public void result(boolean suc, String json) {

                XietongPostBean bb = JsonUtil.getBean(json, XietongPostBean.class);
                if (suc && bb != null && bb.getSynergyId() != null && bb.httpCheck()) {
                    EventBus.getDefault().post(new EventCase(EventCase.Type.DOCTOR_ADD));
                    Intent intent = new Intent(ChooseDoctorUI2.this, XietongOrderUI.class);
                    intent.putExtra("SYNERGY_ID", bb.getSynergyId());
                    intent.putExtra(XietongOrderUI.TYPE, getIntent().getStringExtra(XietongOrderUI.TYPE));
                    startActivity(intent);
                    finish();
                } else {
                    showFailureTost(json, bb, "提交失败");
                }

            }
        });
    }

    /**
     * Sends the picked doctors as the new invitees of the existing synergy. On success it posts
     * DOCTOR_RESET, opens XietongOrderUI for the same synergy with type "3", and finishes.
     */
    private void resetCaseDoctors() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("doctorIds", getDoctorsId());
        params.put("synergyId", synergyId);
        String url = "http://server.example/xietong/api/synergy/toInvite.json";
        postDialogRequest(true, url, params, new HttpCallBack() {
            @Override
            public void result(boolean suc, String json) {
                BaseBean bb = JsonUtil.getBean(json, BaseBean.class);
                if (suc && bb != null && bb.httpCheck()) {
                    EventBus.getDefault().post(new EventCase(EventCase.Type.DOCTOR_RESET));
                    Intent intent = new Intent(ChooseDoctorUI2.this, XietongOrderUI.class);
                    intent.putExtra("SYNERGY_ID", ChooseDoctorUI2.this.synergyId);
                    intent.putExtra(XietongOrderUI.TYPE, "3");
                    startActivity(intent);
                    finish();
                } else {
                    showFailureTost(json, bb, "提交失败");
                }
            }
        });

    }


    /**
     * An empty selection is refused. When the API extra equals XIETONG_DOCTORS_RESET, the picks
     * are re-invited with no limit on count. Otherwise a case without synergyId accepts exactly
     * one doctor, and one with synergyId accepts any number.
     */
    @OnClick(R.id.ll_bottom)
    public void onViewClicked() {
        if (chooseDoctors.size() == 0) {
            showToast("请先选择医生");
            return;
        }
        if (!TextUtils.isEmpty(api) && HttpConfig.XIETONG_DOCTORS_RESET.equals(api)) { //重新邀请医生
            resetCaseDoctors();
        } else {
            if (TextUtils.isEmpty(synergyId) && chooseDoctors.size() > 1) {
                showToast("只能选择一位医生");
                return;
            }
            createCase();
        }


    }
}
