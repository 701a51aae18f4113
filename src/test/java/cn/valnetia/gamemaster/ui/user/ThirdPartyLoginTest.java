package cn.valnetia.gamemaster.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.ui.ActivityOneClickPreLogin;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.ReplacementServer;

/**
 * The login-way page's Huawei ID and one-click buttons reach their stand-ins, which answer as a phone without HMS
 * Core or an operator's one-click service: the Huawei sign-in ends after its loading toast, the one-click page
 * gives up and hands the user back to the phone login.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void huaweiAndOneClickAnswerNotAvailable() throws Exception {
        File state = new File("target/server-state-third-party-test");
        new File(state, "state.json").delete();
        StartApp.startServer(state);
        StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)
                .putExtra("extra_start_mode", 11);
        Activity loginWay = Robolectric.buildActivity(ActivityUserAccount.class, intent).setup().get();

        // Without HMS Core the silent sign-in fails with a status the page leaves alone: no sign-in page opens.
        while (shadowOf(loginWay).getNextStartedActivity() != null) {
            // the pages started before this one
        }
        loginWay.findViewById(R.id.btn_login_huawei).performClick();
        StartApp.idle(1000);
        assertEquals(loginWay.getString(R.string.toast_huawei_loading), StartApp.latestToast());
        assertNull(shadowOf(loginWay).getNextStartedActivity());
        assertFalse(AccountManager.isLoggedIn());

        // One-click login rides on mobile data. Its stand-in cannot prepare the page: the user is back on the
        // login-way page, now showing the phone login.
        shadowOf((TelephonyManager) loginWay.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        loginWay.findViewById(R.id.btn_login_xunyou).performClick();
        Intent next = shadowOf(loginWay).getNextStartedActivity();
        assertEquals(ActivityOneClickPreLogin.class.getName(), next.getComponent().getClassName());
        Activity oneClick = Robolectric.buildActivity(ActivityOneClickPreLogin.class, next).setup().get();
        StartApp.waitUntil(oneClick::isFinishing);
        StartApp.idle(500);
        assertTrue(loginWay.findViewById(R.id.button_login_weixin).isShown());
        assertFalse(AccountManager.isLoggedIn());
    }
}
