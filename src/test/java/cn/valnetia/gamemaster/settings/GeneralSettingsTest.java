package cn.valnetia.gamemaster.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings → general settings: the user switches log capture on; the share-log row appears, and the page opened anew
 * reads the stored setting back. The settings page's version row shows the app's version.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void versionRowShowsTheAppVersion() throws Exception {
        Activity main = ToolsHost.startToHome();
        UiUtils.launchActivity(main, ActivityMore.class);
        Activity settings = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityMore.class.getName());
        String shown = settings.getString(R.string.version_name_prefix, "5.6.27");
        assertNotNull(StartApp.find(settings.findViewById(R.id.layout_app_version), TextView.class, shown));
    }

    @Test
    public void logCaptureSwitchIsStoredAndReadBack() throws Exception {
        Activity main = ToolsHost.startToHome();
        // The mine tab's settings entry.
        UiUtils.launchActivity(main, ActivityMore.class);
        Activity settings = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityMore.class.getName());
        settings.findViewById(R.id.layout_general_setting).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity general = StartApp.launch(next, ActivityGeneralSetting.class.getName());

        assertFalse(((Switch) general.findViewById(R.id.switch_log_catch_setting)).isChecked());
        assertFalse(general.findViewById(R.id.layout_log_catch_share).isShown());
        general.findViewById(R.id.layout_log_catch_switch).performClick();
        assertTrue(general.findViewById(R.id.layout_log_catch_share).isShown());

        Activity again = StartApp.launch(next, ActivityGeneralSetting.class.getName());
        assertTrue(((Switch) again.findViewById(R.id.switch_log_catch_setting)).isChecked());
        assertTrue(again.findViewById(R.id.layout_log_catch_share).isShown());
    }
}
