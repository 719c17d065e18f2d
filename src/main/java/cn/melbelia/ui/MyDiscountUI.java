/*
 * Shows the doctor's coupons in three pages, of types "1", "2" and "3", each a MyDiscountFm,
 * chosen through a TabLayout that stays in step with a ViewPager in both directions. When the
 * launching intent has NEED_EVENT set to true, the pages are built at once from the SYNERGY_ID
 * extra. Otherwise the tabs are hidden and the coupon lists are fetched from the server, and the
 * pages and tabs appear only after a successful reply. The shared fms list is filled by just one
 * of these two paths on each creation.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.MyDiscountBean;
import cn.melbelia.fragment.MyDiscountFm;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDiscountUI extends ActionBarUI {
    /**
     * Intent extra key; a true value selects the path that builds the pages from an id instead of
     * loading the coupon lists.
     */
    public static String NEED_EVENT = "NEED_EVENT";
    @BindView(R.id.tbItems)
    TabLayout tbItems;
    @BindView(R.id.viewPage)
    ViewPager viewPage;
    /**
     * Page fragments in tab order: page i belongs to tab i, so the fragments must be added in the
     * same order as the three tabs.
     */
    private List<Fragment> fms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.ui_my_discount);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "优惠券");
        showActionBarLine(true);

        tbItems.addTab(tbItems.newTab().setText("未使用"));
        tbItems.addTab(tbItems.newTab().setText("已过期"));
        tbItems.addTab(tbItems.newTab().setText("已使用"));
        // A tab click moves the pager without animation, since the second argument is false; pager
        // swipes move the tabs through the page listener, which is added once the pages exist.
        tbItems.addOnTabSelectedListener(tabListener);

        if (getIntent().getBooleanExtra(NEED_EVENT, false)) {
            String id = getIntent().getStringExtra("SYNERGY_ID");
            fms.add(new MyDiscountFm().setType("1", id));
            fms.add(new MyDiscountFm().setType("2", id));
            fms.add(new MyDiscountFm().setType("3", id));
            HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), fms);
            viewPage.setAdapter(adapter);
            viewPage.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tbItems));
        } else {
            // The tabs stay hidden until the request succeeds, so no visible tab points at a pager
            // that has no adapter.
            tbItems.setVisibility(View.GONE);
            loadMyDiscountData();
        }
    }

    /**
     * Posts the current doctor id to the coupon list endpoint behind a progress dialog; on a
     * checked success it builds the three pages from coupons1, coupons2 and coupons3, in tab
     * order, and otherwise shows a failure toast built from the raw result and the parsed bean.
     */
    private void loadMyDiscountData() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "http://service.example/xietong/api/coupon/list.json", params, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                MyDiscountBean bean = JsonUtil.getBean(result, MyDiscountBean.class);
                // The bean is parsed before success is checked, so a null bean from a failed or
                // unparsable reply falls through to the toast branch.
                if (success && bean != null && bean.object != null && bean.httpCheck()) {
                    tbItems.setVisibility(View.VISIBLE);
                    fms.add(new MyDiscountFm().setType("1", bean.object.coupons1));
                    fms.add(new MyDiscountFm().setType("2", bean.object.coupons2));
                    fms.add(new MyDiscountFm().setType("3", bean.object.coupons3));
                    HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), fms);
                    viewPage.setAdapter(adapter);
                    viewPage.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tbItems));
                } else
                    showFailureTost(result, bean, "获取数据失败");

            }
        });
    }

    /**
     * Created when the field is initialised, so it already exists when onCreate registers it; only
     * selection does anything.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPage.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
}
