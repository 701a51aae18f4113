/*
 * Robolectric tests of the debug console, run with ActivityManager shadowed by
 * PhoneActivityManager. The first test opens the settings page from home, taps its title ten
 * times, launches the console from the resulting intent and visits each of its eight pager pages.
 * The second swaps the app's VPN service for a recording proxy, sets both delays on page 3 to 1
 * and checks which calls follow the click.
 */
package cn.valnetia.gamemaster.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Debug;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.AppInitializer;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.service.aidl.GameVpnService2;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ten taps on the settings page's title open the debug console; each of its tabs shows its page. Its VPN page closes
 * the VPN and starts it again after the delays given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DebugConsoleTest.PhoneActivityManager.class)
public class DebugConsoleTest {

    /** A phone answers the memory use of its processes (the stand-in phone answers null). */
    @Implements(ActivityManager.class)
    public static class PhoneActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Returns one new MemoryInfo per requested pid, in the same order, so a caller
            // indexing the result by pid position gets no null; an empty pid array yields an empty
            // result.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
            }
            return infos;
        }
    }

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void titleTapsOpenConsoleWithItsTabs() throws Exception {
        Activity main = ToolsHost.startToHome();
        // The mine tab's settings entry.
        UiUtils.launchActivity(main, ActivityMore.class);
        // getNextStartedActivity pops the intent queued by launchActivity, and StartApp.launch
        // builds the settings activity from it.
        Activity settings = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityMore.class.getName());
        View title = settings.findViewById(R.id.text_title);
        for (int i = 0; i < 9; i++) {
            title.performClick();
        }
        // peekNextStartedActivity looks without removing, so after nine taps the queue must be
        // empty and the tenth tap's intent is the next one read.
        assertNull(shadowOf(settings).peekNextStartedActivity());
        title.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityDebugMain.class.getName(), next.getComponent().getClassName());

        Activity console = StartApp.launch(next, ActivityDebugMain.class.getName());
        ViewPager pager = console.findViewById(R.id.view_pager);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals("Qos", pager.getAdapter().getPageTitle(4).toString());
        for (int i = 0; i < 8; i++) {
            // Switching without smooth scroll and idling 100 ms lets the page's fragment attach
            // and create its view; for i = 3 the fragment sought is FragmentDebug03.
            pager.setCurrentItem(i, false);
            ToolsHost.idle(100);
            String page = "FragmentDebug0" + i;
            assertNotNull(((FragmentActivity) console).getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getClass().getSimpleName().equals(page) && f.getView() != null).findFirst().orElse(null));
        }
    }

    @Test
    public void delayedCloseReopensTheVpn() throws Exception {
        Activity main = ToolsHost.startToHome();
        // The calls the app makes on the VPN service's interface, passed on to the service.
        List<String> calls = new CopyOnWriteArrayList<>();
        Field field = AppInitializer.class.getDeclaredField("vpnService");
        field.setAccessible(true);
        GameVpnService2 service = (GameVpnService2) field.get(AppInitializer.INSTANCE);
        // The real service is read from the private vpnService field first. The field is then set
        // to a Proxy implementing GameVpnService2, whose handler records each method name before
        // invoking it on the real service. All of this happens before the console is launched.
        field.set(AppInitializer.INSTANCE, Proxy.newProxyInstance(GameVpnService2.class.getClassLoader(),
                new Class<?>[]{GameVpnService2.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(service, args);
                }));
        Activity console = StartApp.launch(new Intent(main, ActivityDebugMain.class), ActivityDebugMain.class.getName());
        ((ViewPager) console.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        // Idling lets page 3's fragment create its views, so the two delay fields and the button
        // are found.
        ToolsHost.idle(100);
        ((EditText) console.findViewById(R.id.debug_edit_delay_close_vpn)).setText("1");
        ((EditText) console.findViewById(R.id.debug_edit_delay_reopen_vpn)).setText("1");
        console.findViewById(R.id.debug_button_delay_close_vpn).performClick();
        // Clearing after the click drops any calls the click made at once, so only calls from the
        // delayed steps are checked.
        calls.clear();
        // Closed after a second, the VPN is started again a second later.
        ToolsHost.idle(2500);
        // The 2500 ms idled covers both delays with margin. indexOf takes first occurrences:
        // [setMode, start] passes with 1 > 0, while a missing start gives -1 and fails; the list
        // is the failure message.
        assertTrue(calls.toString(), calls.contains("setMode") && calls.indexOf("start") > calls.indexOf("setMode"));
    }
}
