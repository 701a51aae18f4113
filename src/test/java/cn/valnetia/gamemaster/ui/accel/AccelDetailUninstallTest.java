/*
 * Checks that the accel detail page of one game stays open when a different installed game is
 * removed. A second game is installed before the app starts logged in, and the test waits for the
 * game list to know it. The detail page is then built directly for the accelerated test game. The
 * second package is deleted and its removal broadcast, and once the list has dropped it the page
 * must not be finishing.
 */
package cn.valnetia.gamemaster.ui.accel;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.ui.accel.detail.ActivityAccDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * The accel detail page of a game (in a class of its own: AccelerateGameTest's acceleration needs a fresh process).
 */
@RunWith(RobolectricTestRunner.class)
public class AccelDetailUninstallTest {

    private static final String CASTLE = "com.example.castleguard";

    @After
    public void stopServer() {
        // Runs after each test so the server that startLoggedIn started does not outlive it.
        ReplacementServer.stop();
    }

    @Test
    public void uninstallingAnotherGameKeepsTheDetailPage() throws Exception {
        StartApp.installApp(CASTLE, "王城守卫");
        AccelerateGameTest.startLoggedIn("target/server-state-accel-uninstall");
        // Waits for the installed package to appear in the list first, so the later wait for its
        // absence shows the removal was handled rather than the package never being listed.
        StartApp.waitUntil(() -> GameIconInfoManager.getInstance().findByPackage(CASTLE) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAccDetail.class)
                .putExtra(ActivityAccDetail.EXTRA_FRAGMENT_TYPE, ActivityAccDetail.FRAGMENT_TYPE_ACC_DETAIL)
                .putExtra(ActivityAccDetail.EXTRA_PACKAGE_NAME, AccelerateGameTest.GAME);
        Activity detail = Robolectric.buildActivity(ActivityAccDetail.class, intent).setup().get();

        // another game on the home list is uninstalled: the detail page of this one stays
        shadowOf(detail.getPackageManager()).deletePackage(CASTLE);
        detail.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CASTLE)));
        StartApp.waitUntil(() -> GameIconInfoManager.getInstance().findByPackage(CASTLE) == null);
        assertFalse(detail.isFinishing());
    }
}
