package cn.valnetia.gamemaster.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.GridView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/**
 * The auto-renew expiry reminder: a user whose auto-renew contract is active and whose acceleration ends within
 * three days is told so by a notice when the home screen starts, once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBuyReminderTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";
    private static final String PHONE = "13800000005";
    /** AppNotificationManager's auto-buy notice. */
    private static final int AUTO_BUY_NOTICE = 114;

    private String expireDate;

    @Before
    public void startApp() throws Exception {
        // The server's answer for this run: the user's auto-renew contract is active, the acceleration ends tomorrow.
        String expireTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        expireDate = expireTime.split(" ")[0];
        StartApp.startServerForUser(new File("target/server-state-auto-buy-test"), PHONE,
                "\"contractStatus\":3,\"accelExpiredTime\":\"" + expireTime + "\"");
        StartApp.logIn(PHONE);
    }

    @After
    public void stopServer() {
        StartApp.logOutAndStop();
    }

    @Test
    public void renewalDueSoonIsNoticedOnceADay() throws Exception {
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first start: the VIP tab signs the user in with the accel backend, which tells of the contract.
        Activity main = StartApp.launch(StartApp.launcherIntent(), MAIN);
        openVipTab(main);
        StartApp.waitUntil(UserAuthManager::isContractStatusActive);
        main.finish();

        // The next start of the home screen notices the renewal due with the expiry date.
        main = StartApp.launch(StartApp.launcherIntent(), MAIN);
        StartApp.waitUntil(() -> shadowOf(notices).getNotification(AUTO_BUY_NOTICE) != null);
        Notification notice = shadowOf(notices).getNotification(AUTO_BUY_NOTICE);
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(expireDate));
        main.finish();

        // Started again the same day: no second notice.
        notices.cancelAll();
        StartApp.launch(StartApp.launcherIntent(), MAIN);
        StartApp.idle(5000);
        assertNull(shadowOf(notices).getNotification(AUTO_BUY_NOTICE));
    }

    private static void openVipTab(Activity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position) instanceof FragmentVip) {
                tabs.performItemClick(tabs.getChildAt(position), position, position);
            }
        }
    }
}
