/*
 * Checks that the welcome pager has one page, that clicking it finishes the welcome screen and
 * opens login, and that a second start of the welcome screen goes straight to login, so the first
 * run leaves state that later starts read.
 */
package cn.melbelia.ui;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.melbelia.TestApp;
import cn.talvorix.app.doctor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeUITest {
    @Test
    public void firstRunShowsTheWelcomePageThenLoginAndLaterRunsGoStraightToLogin() throws Exception {
        TestApp.server();
        WelcomeUI welcome = TestApp.start(WelcomeUI.class, null);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        // Clicking the single page view is the only way forward from the welcome screen.
        pager.getChildAt(0).performClick();
        Activity login = TestApp.next(welcome);
        assertTrue(login instanceof LoginUI);
        assertTrue(welcome.isFinishing());

        // Same test process, so whatever the first run stored makes this start skip the pager.
        WelcomeUI again = TestApp.start(WelcomeUI.class, null);
        assertTrue(TestApp.next(again) instanceof LoginUI);
    }
}
