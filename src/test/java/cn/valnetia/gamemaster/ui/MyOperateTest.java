package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.dalvolin.common.net.IspTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The operator (ISP) picker for Wi-Fi: the confirmed choice reaches the acceleration engine through the service. */
@RunWith(RobolectricTestRunner.class)
public class MyOperateTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void chosenOperatorReachesTheEngine() throws Exception {
        StartApp.startServer(new File("target/server-state-operator"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        ActivityMyOperate.startOperatorSetting(main, true);
        Intent opened = shadowOf(main).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ActivityMyOperate.class, opened).setup().get();

        picker.findViewById(R.id.view_operate_unicom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(picker.isFinishing());
        assertEquals(2, shadowOf(picker).getResultCode());
        assertEquals(IspTypes.Isp.WIFI.value + "." + ActivityMyOperate.OPERATOR_UNICOM, DalvolinVpnClient.getUserOperator());
    }
}
