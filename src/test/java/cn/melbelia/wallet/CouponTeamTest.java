/*
 * Checks the coupon tabs and the team invitation flow. The coupon test reads the list of each of
 * the three pager fragments as text and checks which coupon lands in which state. The team test
 * first deletes any store membership for doctor 9001. Doctor 1 then invites 9001 from the header
 * of the team list, and the test checks the server row, the refreshed list, a reopened team screen
 * and finally the invited doctor's message screen.
 */
package cn.melbelia.wallet;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.melbelia.TestApp;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.MyTeamAddBean;
import cn.melbelia.ui.MyDiscountUI;
import cn.melbelia.ui.MyInfoMsgUI;
import cn.melbelia.ui.MyTeamAddUI;
import cn.melbelia.ui.MyTeamUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;
import stubserver.Store;

import static cn.melbelia.wallet.WalletTest.rows;
import static cn.melbelia.wallet.WalletTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My coupons by state, my team by scope and inviting a doctor. */
@RunWith(RobolectricTestRunner.class)
public class CouponTeamTest {
    @After
    public void logout() {
        TIMManager.getInstance().logout(null);
    }

    @Test
    public void myCouponsAreSplitIntoUnusedExpiredAndUsed() throws Exception {
        TestApp.signIn("13800000001");
        MyDiscountUI ui = TestApp.start(MyDiscountUI.class, new Intent().putExtra(MyDiscountUI.NEED_EVENT, false));
        ViewPager pager = (ViewPager) ui.findViewById(R.id.viewPage);
        TestApp.waitUntil(() -> pager.getAdapter() != null);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.tbItems).getVisibility());
        // Selecting the third tab and then settling lets the pager build that page before the
        // three tabs are read.
        pager.setCurrentItem(2);
        TestApp.settle();
        String unused = tab(pager, 0);
        String expired = tab(pager, 1);
        String used = tab(pager, 2);
        // The 20-yuan coupon is unused, 新人券 appears only among the expired coupons, and a used
        // coupon shows 0 of 2 remaining.
        assertTrue(unused, unused.contains("20元满100可用心外协同限"));
        assertTrue(expired, expired.contains("新人券") && !unused.contains("新人券") && !used.contains("新人券"));
        assertTrue(used, used.contains("剩余：0/2") && !unused.contains("剩余：0/"));
    }

    @Test
    public void anInvitedDoctorJoinsTheTeamPendingAndSeesTheInvitation() throws Exception {
        Store store = ApiServer.get().store;
        // Removes any membership that targets 9001, so the invitation does not depend on rows
        // already in the store.
        store.table("teamMembers").removeIf(row -> "9001".equals(Store.text(row.get("targetId"))));
        TestApp.signIn("13800000001");
        MyTeamUI team = TestApp.start(MyTeamUI.class, new Intent());
        ListView members = list(team, 0);
        TestApp.waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        String before = rows(members);
        // The header row shows hospital, department and a member count, and 林涛 is not yet a
        // member.
        assertTrue(before, before.startsWith("北京东城眼科医院  眼科  共") && !before.contains("林涛"));
        // The add button sits in the header row at position 0.
        members.getAdapter().getView(0, null, members).findViewById(R.id.btn_add).performClick();

        MyTeamAddUI add = (MyTeamAddUI) TestApp.next(team);
        ListView candidates = ((PullToRefreshListView) add.findViewById(R.id.listview)).getRefreshableView();
        TestApp.waitUntil(() -> candidates.getAdapter().getCount() > 0);
        String found = rows(candidates);
        assertTrue(found, found.contains("林涛") && !found.contains("王明") && !found.contains("何芳"));
        int row = 0;
        // Searches the candidate beans for id 9001. If 9001 is absent, getItem runs past the end
        // and throws.
        while (!"9001".equals(((MyTeamAddBean.Team) candidates.getAdapter().getItem(row)).id)) {
            row++;
        }
        candidates.getAdapter().getView(row, null, candidates).findViewById(R.id.btnAdd).performClick();
        // An effectively final copy of the row, for the lambda below.
        int at = row;
        TestApp.waitUntil(() -> shown(candidates.getAdapter().getView(at, null, candidates)).contains("已添加"));
        Map<String, Object> member = store.find("teamMembers", "targetId", 9001);
        // The stored row records doctor 1 as the inviter, with operate 0.
        assertEquals("1", Store.text(member.get("doctorId")));
        assertEquals("0", Store.text(member.get("operate")));
        TestApp.waitUntil(() -> rows(members).contains("林涛"));
        // The header count equals the list's rows minus its headers, e.g. 3 rows with 1 header
        // gives 共2人.
        assertTrue(rows(members), rows(members).startsWith("北京东城眼科医院  眼科  共" + (members.getCount() - members.getHeaderViewsCount()) + "人"));

        MyTeamUI again = TestApp.start(MyTeamUI.class, new Intent());
        ListView now = list(again, 0);
        TestApp.waitUntil(() -> now.getAdapter() != null && now.getAdapter().getCount() > 0);
        // A fresh team screen reloads the list and shows the new member marked 待确认.
        assertTrue(rows(now), rows(now).contains("林涛\t北京东城眼科医院\t眼科主治医师待确认"));

        // Signs in as the invited doctor. The second messages tab must list a row naming 王明.
        TestApp.signIn("13800009001");
        MyInfoMsgUI messages = TestApp.start(MyInfoMsgUI.class, new Intent());
        ViewPager pager = (ViewPager) messages.findViewById(R.id.viewPager);
        TestApp.waitUntil(() -> pager.getAdapter() != null);
        TestApp.settle();
        ListView invitations = (ListView) ((HomeAdapter) pager.getAdapter()).getFragment(1).getView().findViewById(R.id.listview);
        assertTrue(rows(invitations), rows(invitations).contains("王明"));
    }

    /**
     * Waits until the tab's fragment has a view, then unwraps the pull-to-refresh widget to its
     * inner ListView.
     */
    private static ListView list(MyTeamUI ui, int tab) throws Exception {
        ViewPager pager = (ViewPager) ui.findViewById(R.id.view_pager);
        TestApp.waitUntil(() -> ((HomeAdapter) pager.getAdapter()).getFragment(tab).getView() != null);
        View page = ((HomeAdapter) pager.getAdapter()).getFragment(tab).getView();
        return ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
    }

    /**
     * Unlike list(), this does not wait, so the fragment's view must already exist. A list with no
     * adapter yet reads as an empty string.
     */
    private static String tab(ViewPager pager, int tab) {
        View page = ((HomeAdapter) pager.getAdapter()).getFragment(tab).getView();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? "" : rows(list);
    }
}
