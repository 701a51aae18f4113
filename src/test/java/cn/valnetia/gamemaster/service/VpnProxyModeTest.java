package cn.valnetia.gamemaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.ui.accel.AccelerateGameTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import server.ReplacementServer;

/**
 * The tun's app list by proxy mode: with the white-list mode chosen in the settings' hidden proxy section, only the
 * game and the app itself go through the tun, no app is kept out (the default for an inland game is the black list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class VpnProxyModeTest {

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void whiteListModeLetsOnlyTheGameIn() throws Exception {
        Activity main = AccelerateGameTest.startLoggedIn("target/server-state-proxy-mode");
        ActivityMore.start(main, false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity more = Robolectric.buildActivity(ActivityMore.class, intent).setup().get();
        for (int i = 0; i < 5; i++) {
            more.findViewById(R.id.view_show_vpn_setting).performClick();
        }
        more.findViewById(R.id.radio_button_white).performClick();
        more.finish();

        AccelerateGameTest.accelerate(main);
        assertTrue(ShadowVpnBuilder.allowedApps.contains(AccelerateGameTest.GAME));
        assertTrue(ShadowVpnBuilder.allowedApps.contains(main.getPackageName()));
        assertEquals(Collections.emptyList(), ShadowVpnBuilder.disallowedApps);
        assertEquals(2, ShadowVpnBuilder.allowedApps.size());
    }
}
