/*
 * Lets a doctor pick one or more doctors from five tabbed lists, then submit the choice for the
 * case in DIAGNOSE_ID in one of four modes read from CHOOSE_TYPE. Transfer mode keeps a single
 * doctor and posts it from the title-bar button. Recommendation and collaboration modes keep
 * several doctors, show their summed price in a bottom bar and post them from the commit button as
 * a comma-separated id list. Group-creation mode passes that list to GroupCreateUI. The search box
 * is forwarded to every list fragment, and all modes share the chooseDoctors list.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.bean.XietongPostBean;
import cn.melbelia.fragment.Fm_DoctorList;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.inter.DoctorSearch;
import cn.melbelia.utils.ArithUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/** 选择医生页面，适应 转诊、协同、推荐 */
public class ChooseDoctorUI extends ActionBarUI {
    @BindView(R.id.total_price)
    TextView totalPrice;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.tb_items)
    TabLayout tbItems;
    /**
     * One list fragment per tab, in the same order as the tabs; stays null until initTabLayout
     * runs.
     */
    private List<Fragment> fms;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.fl_search)
    FrameLayout flSearch;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    private String diagnoseId;
    public static final String CHOOSE_TYPE = "CHOOSE_TYPE";
    public static final String XIETONG_PHONE = "XIETONG_PHONE";
    public static final String XIETONG_YAOQIU = "XIETONG_YAOQIU";
    public static final String CHOOSE_SERVICE_TYPE = "CHOOSE_SERVICE_TYPE";
    public static final int TYPE_ZHUAN_ZHEN = 1;
    public static final int TYPE_TUI_JIAN = 2;
    public static final int TYPE_XIETONG = 3;
    public static final int TYPE_GROUP_CREATE = 4;
    /**
     * Mode read from CHOOSE_TYPE, defaulting to TYPE_ZHUAN_ZHEN; it decides single versus multi
     * selection and which submit path runs.
     */
    private int chooseType;
    /**
     * The current selection, shared by doctorClick, hasDoctor, the price total and every submit
     * path; doctors are matched by getId(), never by object identity.
     */
    private List<DoctorsBean.Doctor> chooseDoctors = new ArrayList<DoctorsBean.Doctor>();

    /**
     * Pushes each keystroke of the search box to all five fragments at once, so switching tabs
     * shows results already filtered by the same text.
     */
    private TextWatcher searchChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Guards calls made before initTabLayout has built the fragment list.
            if (fms == null) {
                return;
            }
            for (Fragment f : fms) {
                ((DoctorSearch) f).search(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from the GroupCreateUI started in rightClick closes this page as
        // well; other result codes leave it open.
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_choose_doctor);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "选择医生");
        ButterKnife.bind(this);
        // A missing or unknown extra falls back to transfer mode; a value outside 1–4 matches no
        // branch below, so the bottom bar keeps its layout visibility and no title-bar button is
        // added.
        chooseType = getIntent().getIntExtra(CHOOSE_TYPE, TYPE_ZHUAN_ZHEN);
        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
        // Multi-select modes show the bottom bar holding the total price and commit button;
        // single-action modes hide it and use a "确认" title-bar button handled by rightClick.
        if (TYPE_TUI_JIAN == chooseType) {
            llBottom.setVisibility(View.VISIBLE);
        } else if (TYPE_XIETONG == chooseType) {
            tvCommit.setText("协同发布");
            llBottom.setVisibility(View.VISIBLE);
        } else if (TYPE_ZHUAN_ZHEN == chooseType) {
            showRightText(true, "确认");
            llBottom.setVisibility(View.GONE);
        } else if (TYPE_GROUP_CREATE == chooseType) {
            showRightText(true, "确认");
            llBottom.setVisibility(View.GONE);
        }

        initTabLayout(getIntent().getStringExtra(CHOOSE_SERVICE_TYPE));
        etSearch.addTextChangedListener(searchChange);
    }

    /**
     * Syncs the pager to a tapped tab without a page animation; the reverse direction, swipe to
     * tab, is handled by the TabLayoutOnPageChangeListener added in initTabLayout.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * The five tabs and five fragments must stay index-aligned, because tab position is used
     * directly as the pager item. Fragment n receives the string "n" plus the service type and
     * chooseType.
     */
    private void initTabLayout(String type) {
        tbItems.addTab(tbItems.newTab().setText("本科"));
        tbItems.addTab(tbItems.newTab().setText("本院"));
        tbItems.addTab(tbItems.newTab().setText("本地"));
        tbItems.addTab(tbItems.newTab().setText("云医疗"));
        tbItems.addTab(tbItems.newTab().setText("联系人"));
        tbItems.setTabTextColors(getResColor(R.color.grey32), getResColor(android.R.color.white));
        tbItems.setSelectedTabIndicatorColor(getResColor(android.R.color.white));
        tbItems.addOnTabSelectedListener(tabListener);

        fms = new ArrayList<>();
        fms.add(new Fm_DoctorList().setTypes("1", type, chooseType));
        fms.add(new Fm_DoctorList().setTypes("2", type, chooseType));
        fms.add(new Fm_DoctorList().setTypes("3", type, chooseType));
        fms.add(new Fm_DoctorList().setTypes("4", type, chooseType));
        fms.add(new Fm_DoctorList().setTypes("5", type, chooseType));

        viewPager.setAdapter(new HomeAdapter(getSupportFragmentManager(), fms));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tbItems));
    }

    /**
     * Adds each selected doctor's amount to a running string through ArithUtil.add with a scale
     * argument of 2, substituting "0.00" for an empty amount so a doctor without a price still
     * parses. An empty selection yields "￥0.00".
     */
    private String getTotalPrice() {
        String price = "0.00";
        for (DoctorsBean.Doctor d : chooseDoctors) {
            String amount = d.getAmount();
            if (TextUtils.isEmpty(amount)) {
                amount = "0.00";
            }
            price = ArithUtil.add(price, amount, 2);
        }
        return "￥" + price;
    }

    /**
     * 某个医生 被点击
     */
    public void doctorClick(DoctorsBean.Doctor doctor) {
        // Multi-select modes toggle: a doctor with a matching id is removed, otherwise added, and
        // the bottom-bar total is refreshed.
        if (chooseType != TYPE_ZHUAN_ZHEN) {
            boolean isRemove = false;
            for (DoctorsBean.Doctor d : chooseDoctors) {
                if (doctor.getId().equals(d.getId())) {
                    // Removing inside the for-each loop is only safe because of the break that
                    // follows; continuing to iterate would throw ConcurrentModificationException.
                    chooseDoctors.remove(d);
                    isRemove = true;
                    break;
                }
            }
            if (!isRemove) {
                chooseDoctors.add(doctor);
            }
            totalPrice.setText(getTotalPrice());
        } else {
            chooseDoctors.clear();
            chooseDoctors.add(doctor);
        }
    }

    /**
     * 是否包含了这个医生
     */
    public boolean hasDoctor(DoctorsBean.Doctor doctor) {
        // A null doctor or id counts as not selected, so the equals call below never runs on a
        // null id.
        if(doctor==null || doctor.getId()==null){
            return false;
        }
        boolean has = false;
        for (DoctorsBean.Doctor d : chooseDoctors) {
            if (doctor.getId().equals(d.getId())) {
                has = true;
                break;
            }
        }
        return has;
    }


    @Override
    public void rightClick(View v) {
        // Only transfer and group-creation modes act here; other modes submit through
        // onViewClicked.
        if (chooseDoctors == null || chooseDoctors.size() == 0) {
            showToast("请选择医生");
            return;
        }
        if (TYPE_ZHUAN_ZHEN == chooseType) {
            zhuanzhen();
        } else if (TYPE_GROUP_CREATE == chooseType) {
            String doctorsIds = getDoctorsId();
            // A non-empty selection normally gives a non-empty id string, so this check only adds
            // a second guard.
            if(TextUtils.isEmpty(doctorsIds)){
                showToast("请选择您要邀请加入群的医生");
                return;
            }
            Intent i = new Intent(this, GroupCreateUI.class);
            i.putExtra(GroupCreateUI.DOCTORS_ID, doctorsIds);
            startActivityForResult(i,0);
        }
    }

    /**
     * Prefixes every id with a comma and then drops the first character. For example, ids 7 and 9
     * build ",7,9", which becomes "7,9"; an empty selection returns "".
     */
    private String getDoctorsId() {
        String doctorIds = "";
        for (DoctorsBean.Doctor doctor : chooseDoctors) {
            doctorIds+=","+ doctor.getId();
        }
        if(doctorIds.length()!=0){
            doctorIds=doctorIds.substring(1);
        }
        return doctorIds;
    }


    private void zhuanzhen() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("diagnoseId", diagnoseId);
        // rightClick has already rejected an empty list, and transfer mode keeps exactly one
        // doctor, so index 0 is the chosen target.
        map.put("targetDoctorId", chooseDoctors.get(0).getId());
        postDialogRequest(true, "http://api.example/xietong/api/diagnose/change.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                // Success needs the transport flag, a parsed body and httpCheck(). When the body
                // cannot be parsed, getErrorMsg builds the toast from the raw result with a fixed
                // fallback text.
                if (success && baseBean != null && baseBean.httpCheck()) {
                    // Posts the same "ZHUAN_ZHEN" event as tuijian, so subscribers cannot tell a
                    // transfer from a recommendation by this string alone.
                    EventBus.getDefault().post("ZHUAN_ZHEN");
                    showToast(baseBean.message);
                    finish();
                } else {
                    showToast(baseBean == null ? getErrorMsg(result, "转诊失败") : baseBean.message);
                }
            }
        });
    }

    /**
     * 推荐
     *
     * @param doctorsId 以逗号隔开的医生ID
     */
    private void tuijian(String doctorsId) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("diagnoseId", diagnoseId);
        map.put("doctorIds", doctorsId);
        postDialogRequest(true, "http://api.example/xietong/api/diagnose/consultation/submit.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                if (success && baseBean != null && baseBean.httpCheck()) {
                    EventBus.getDefault().post("ZHUAN_ZHEN");
                    showToast(baseBean.message);
                    finish();
                } else {
                    showToast(baseBean == null ? getErrorMsg(result, "推荐提交失败") : baseBean.message);
                }
            }
        });
    }

    /**
     * 发布协同
     *  @param doctorsId 以逗号隔开的医生ID
     */
    private void xietong(String doctorsId) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("diagnoseId", diagnoseId);
        map.put("doctorIds", doctorsId);
        // The patient phone and requirement text are read from the launching intent at submit
        // time; if the caller did not supply them, they are sent as null.
        map.put("memberMobile", getIntent().getStringExtra(XIETONG_PHONE));
        map.put("requirement", getIntent().getStringExtra(XIETONG_YAOQIU));
        postDialogRequest(true, "http://api.example/xietong/api/synergy/publish.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                XietongPostBean data = JsonUtil.getBean(result, XietongPostBean.class);
                // A null synergyId counts as a failure, because the order page opened below needs
                // it as SYNERGY_ID.
                if (success && data != null && data.getSynergyId() != null && data.httpCheck()) {
                    EventBus.getDefault().post("EVENT_ZONGJIE");
                    //跳转到协同订单页面
                    Intent intent = new Intent(ChooseDoctorUI.this, XietongOrderUI.class);
                    intent.putExtra("SYNERGY_ID",data.getSynergyId());
                    startActivity(intent);
                    finish();
                } else {
                    showToast(data == null ? getErrorMsg(result, "协同发布失败") : data.message);
                }
            }
        });
    }

    /**
     * Commit-button path for the two multi-select modes; in transfer and group-creation modes the
     * bottom bar is hidden, so this is not reached from the UI.
     */
    @OnClick(R.id.tv_commit)
    public void onViewClicked() {
        //未选中任何医生
        if (chooseDoctors == null || chooseDoctors.size() == 0) {
            showToast("请选择医生");
            return;
        }
        // Both branches send the same comma-joined id string built by getDoctorsId, and differ
        // only in the endpoint and the follow-up on success.
        if (TYPE_TUI_JIAN == chooseType) {
            tuijian(getDoctorsId());
        } else if (TYPE_XIETONG == chooseType) {
            xietong(getDoctorsId());
        }
    }
}
