package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.AppCacheDir;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The customer-service page, opened the way the tutorial and dialogs open it: it shows the phone's model, its WeChat
 * entry opens the WeChat page, and eight quick taps on its header show the config editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void customerServicePageOpensAndLeadsOn() throws Exception {
        StartApp.startServer(new File("target/server-state-customer-service"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        // As on a phone, only activities the manifest declares can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        UiUtils.openCustomerService(main, "tutorial");
        Intent opened = shadowOf(main).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ActivityOnLineService.class, opened).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.device_model)).getText().toString().contains(android.os.Build.MODEL));

        page.findViewById(R.id.about_list_weixin).performClick();
        assertEquals(ActivityAboutWeixin.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        ViewFlipper flipper = page.findViewById(R.id.flipper_explorer);
        for (int i = 0; i < 8; i++) {
            flipper.getChildAt(0).performClick();
        }
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(AppCacheDir.getInstance().getConfig(), ((EditText) page.findViewById(R.id.edit_config_content)).getText().toString());
    }
}
