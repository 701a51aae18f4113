package cn.valnetia.gamemaster.gametools.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.settings.ActivityOneKeyGuide;
import cn.valnetia.gamemaster.ui.store.ActivityVip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A user without VIP who switches on a paid tool (the one-key equipment switch of the toolbox) meets
 * the member paywall: the tool stays off, and the dialog's buy button leads to the VIP store.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void nonVipUserMeetsPaywall() throws Exception {
        Activity main = ToolsHost.startToHome();
        // The toolbox's one-key item opens the guide this way.
        ActivityOneKeyGuide.startGuide(main, "");
        Activity guide = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityOneKeyGuide.class.getName());

        guide.findViewById(R.id.setting_two_button_click_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PaywallDialog && dialog.isShowing());
        assertFalse(AppSettings.getInstance().isAutoClickEnabled());
        dialog.findViewById(R.id.to_buy_btn).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ActivityVip.class.getName(), next.getComponent().getClassName());
    }
}
