package cn.valnetia.gamemaster.gametools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone the tools' tests run on: online, the replacement server up, the app started to its home page. */
public final class ToolsHost {

    /** The tools tests' VIP user. */
    private static final String VIP_PHONE = "13900001111";

    private ToolsHost() {
    }

    /** Starts the server and the app from its launcher; returns the home page (ActivityMain). */
    public static Activity startToHome() throws Exception {
        StartApp.startServer(new File("target/server-state-test"));
        return StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
    }

    /**
     * Starts to the home page as a logged-in VIP user: the server's records for this run hold the user with a VIP
     * expiry a day ahead. Returns the home page.
     */
    public static Activity startToHomeAsVip() throws Exception {
        StartApp.startServerForUser(new File("target/server-state-tools-vip"), VIP_PHONE,
                "\"vipExpiresAt\":" + (System.currentTimeMillis() + 24 * 3600_000L));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        StartApp.logIn(VIP_PHONE);
        StartApp.waitUntil(UserAuthManager::isVipValid);
        return main;
    }

    /** The views of the given float-view class that the window manager holds (the app's floating windows). */
    public static <T extends View> List<T> floating(Class<T> type) {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        List<T> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) {
                views.add(type.cast(view));
            }
        }
        return views;
    }

    /** A finger's short tap on a floating view (float views take touches, not clicks). */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Lets the given time pass for the main looper and the app's threads. */
    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass (the main looper's and the app's threads') until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
