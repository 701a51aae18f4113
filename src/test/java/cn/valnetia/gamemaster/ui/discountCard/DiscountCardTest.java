/*
 * Checks that a user whose server record holds one VIP discount card sees the coupon float on the
 * home screen. Tapping the float must start the main screen on the VIP tab. Before each test, the
 * server is started with that card and the user is logged in. The test launches main, waits for
 * the float, sends a touch down and up, and reads the started intent.
 */
package cn.valnetia.gamemaster.ui.discountCard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


/**
 * A discount card the user holds: the home screen shows the coupon float, and tapping it leads to the VIP tab
 * where the card is spent.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountCardTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";
    private static final String PHONE = "13800000006";

    @Before
    public void startApp() throws Exception {
        // The server's answer for this run: the user holds a 5-yuan VIP discount card valid this week.
        long now = System.currentTimeMillis();
        // The card is usable from now until 7 * 24 * 3600 * 1000 milliseconds later, so it is
        // valid whenever the test runs; the L suffix makes the final multiplication long.
        StartApp.startServerForUser(new File("target/server-state-discount-card-test"), PHONE,
                "\"discountCards\":[{\"id\":\"dc-1\",\"name\":\"VIP 5元折扣卡\",\"discountAmount\":5,\"productFlag\":1,"
                + "\"issuedTime\":" + now + ",\"useTimeFrom\":" + now + ",\"useTimeTo\":" + (now + 7 * 24 * 3600 * 1000L)
                + ",\"status\":1}]");
        StartApp.logIn(PHONE);
    }

    @After
    public void stopServer() {
        StartApp.logOutAndStop();
    }

    @Test
    public void heldCardShowsTheCouponFloatLeadingToTheVipTab() throws Exception {
        Activity main = StartApp.launch(StartApp.launcherIntent(), MAIN);
        View coupon = main.findViewById(R.id.discount_coupon_float_view);
        StartApp.waitUntil(coupon::isShown);

        long time = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make a tap through the view's own touch
        // handling rather than through performClick.
        coupon.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        coupon.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertEquals(ActivityMain.TAB_VIP, next.getIntExtra(ActivityMain.EXTRA_COMMON_JUMP_HOME_FRAGMENT_POSITION, -1));
    }
}
