/*
 * Opens the operator picker from the main screen, picks one operator and confirms in the dialog.
 * The picker must then finish with result code 2, and the VPN client must report the Wi-Fi ISP
 * value joined to that operator. The test then switches to the games tab and forces a refresh of
 * the native lists. The same operator must still be reported afterwards.
 */
package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.download.GameDownloadTest;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;

import com.dalvolin.common.net.IspTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The operator (ISP) picker for Wi-Fi: the confirmed choice reaches the acceleration engine through the service, and
 * stays there when the user pulls the games list (which has the engine fetch its game list and config again).
 */
@RunWith(RobolectricTestRunner.class)
public class MyOperateTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void chosenOperatorReachesTheEngine() throws Exception {
        StartApp.startServer(new File("target/server-state-operator"));
        // Replaces the H5 games config with the native lists, whose refresh layout the test pulls
        // below.
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", GameDownloadTest.NATIVE_LISTS);
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        ActivityMyOperate.startOperatorSetting(main, true);
        Intent opened = shadowOf(main).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ActivityMyOperate.class, opened).setup().get();

        picker.findViewById(R.id.view_operate_unicom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        // Advances the main looper 100 ms so work posted by the confirm click runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(picker.isFinishing());
        assertEquals(2, shadowOf(picker).getResultCode());
        // The expected value is the Wi-Fi ISP value, a dot, then the unicom constant.
        String chosen = IspTypes.Isp.WIFI.value + "." + ActivityMyOperate.OPERATOR_UNICOM;
        assertEquals(chosen, DalvolinVpnClient.getUserOperator());

        GridView tabs = main.findViewById(R.id.main_tab_grid);
        // Position 1 of the tab grid is the games tab holding vp_games.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        StartApp.idle(500);
        ((SmartDalvolinRefreshLayout) main.findViewById(R.id.vp_games).findViewById(R.id.swipeRefresher)).autoRefresh();
        // autoRefresh starts a refresh as a pull would; idling 1.5 s lets the refetch finish
        // before the operator is read again.
        StartApp.idle(1500);
        assertEquals(chosen, DalvolinVpnClient.getUserOperator());
    }
}
