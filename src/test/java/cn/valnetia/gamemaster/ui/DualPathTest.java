package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ToolsHost;

import com.dalvolin.common.accel.AccelController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dual-path page with a PC paired follows the engine's link state: when the engine reports the link's reset
 * state, the page asks the user to pair again.
 */
@RunWith(RobolectricTestRunner.class)
public class DualPathTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void engineLinkStateReachesThePage() throws Exception {
        Activity main = ToolsHost.startToHome();
        StartApp.launch(new Intent(main, ActivityDualPath.class).putExtra("activity_dual_path_mode", 0),
                ActivityDualPath.class.getName());
        AccelController.getInstance().setDualPathState(0);
        String ask = main.getString(R.string.dual_path_reset_des);
        StartApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StartApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, ask) != null);
    }
}
