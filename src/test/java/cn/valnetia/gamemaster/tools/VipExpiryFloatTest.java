/*
 * Checks the home screen's expiry float end to end against the replacement server: setup seeds one
 * user whose acceleration ends six hours ahead and logs that user in, the test opens the main
 * activity, visits the VIP tab so the expiry is fetched, returns to the home tab and taps the
 * float. The before and after methods pair up, so each run starts logged in and ends logged out
 * with the server stopped. showTab selects a tab by the class of fragment the pager adapter gives,
 * not by a fixed index.
 */
package cn.valnetia.gamemaster.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.tabmain.FragmentMain;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/**
 * The home screen's expiry reminder: acceleration that ends within a day shows the expiring float, whose tap leads
 * to the VIP tab.
 */
@RunWith(RobolectricTestRunner.class)
public class VipExpiryFloatTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";
    private static final String PHONE = "13800000007";

    @Before
    public void startApp() throws Exception {
        // The server's answer for this run: the user bought once, and the acceleration ends in six hours.
        String expireTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + 6 * 3600 * 1000L));
        // The extra text becomes members of the user's JSON record, so the date is wrapped in
        // escaped quotes to stay a string; the expiry is 6 * 3600 * 1000 = 21,600,000 ms after
        // now, inside the one-day window.
        StartApp.startServerForUser(new File("target/server-state-vip-expiry-test"), PHONE,
                "\"appPurchaseTimes\":1,\"accelExpiredTime\":\"" + expireTime + "\"");
        StartApp.logIn(PHONE);
    }

    @After
    public void stopServer() {
        StartApp.logOutAndStop();
    }

    @Test
    public void expiryWithinADayShowsTheExpiringFloat() throws Exception {
        Activity main = StartApp.launch(StartApp.launcherIntent(), MAIN);
        // The VIP tab signs the user in with the accel backend, which tells of the expiry; back on the home tab
        // the float shows.
        showTab(main, FragmentVip.class);
        // Going back to the home tab before the expiry time is known would look for the float
        // before its data exists.
        StartApp.waitUntil(() -> !UserAuthManager.getAccelExpiredTime().isEmpty());
        showTab(main, FragmentMain.class);
        View expiring = main.findViewById(R.id.float_view);
        // isShown is true only when the float and every ancestor are visible and attached, so this
        // waits for it to appear on screen.
        StartApp.waitUntil(expiring::isShown);

        // A down and an up at the same point 50 ms apart, sharing one down time, form a short tap
        // rather than a drag or long press.
        long time = SystemClock.uptimeMillis();
        expiring.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        expiring.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        // The -1 default makes a missing tab extra fail the comparison instead of passing by
        // chance.
        assertEquals(ActivityMain.TAB_VIP, next.getIntExtra(ActivityMain.EXTRA_COMMON_JUMP_HOME_FRAGMENT_POSITION, -1));
    }

    private static void showTab(Activity main, Class<?> tab) throws Exception {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        // The grid cell at the same position is clicked, so this relies on grid and pager listing
        // tabs in the same order; if no fragment matches, nothing is clicked.
        for (int position = 0; position < adapter.getCount(); position++) {
            if (tab.isInstance(adapter.getItem(position))) {
                tabs.performItemClick(tabs.getChildAt(position), position, position);
            }
        }
        // Lets the app settle after the click before the caller reads any view.
        StartApp.idle(1000);
    }
}
