package cn.valnetia.gamemaster.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.UpgradeDialog;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.gametools.ToolsHost;

import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/**
 * At start the app asks the server for a newer version; the server has one, so the upgrade dialog shows. "Upgrade"
 * downloads the package from the server, checks its MD5, hands it to the system's installer and ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFromStartTest {

    /** Set when the app ends its process (System.exit), which is refused so that the test's process goes on. */
    private static volatile boolean exitCalled;

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        server.ReplacementServer.stop();
    }

    @Test
    public void startFindsNewerVersionAndInstallsIt() throws Exception {
        Activity main = ToolsHost.startToHome();
        // The user has let the app write to storage before.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ToolsHost.waitFor(() -> upgradeDialog() != null);
        upgradeDialog().findViewById(R.id.upgrade_dialog_lol_upgrade).performClick();

        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitCalled = true;
                throw new SecurityException("exit");
            }
        });
        ToolsHost.waitFor(() -> exitCalled);
        Intent install = shadowOf(main.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void backOnUpgradeDialogReportsOneClose() throws Exception {
        ToolsHost.startToHome();
        ToolsHost.waitFor(() -> upgradeDialog() != null);
        Dialog dialog = upgradeDialog();
        long before = closeReports();

        // the user does not want the upgrade now and presses back
        dialog.onBackPressed();
        ToolsHost.idle(200);

        assertFalse(dialog.isShowing());
        assertEquals(before + 1, closeReports());
    }

    @Test
    public void versionRowOffersTheUpdateItFinds() throws Exception {
        ToolsHost.startToHome();
        ToolsHost.waitFor(() -> upgradeDialog() != null);
        upgradeDialog().dismiss();
        // as when the start's check has not answered yet: no newer version is known
        UpgradeCallback.callback = null;

        // the user asks for an update in the settings; the server has one
        Activity more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        more.findViewById(R.id.layout_app_version).performClick();
        ToolsHost.waitFor(() -> upgradeDialog() != null);
    }

    private static long closeReports() {
        return MobclickAgent.getRecorded().stream().filter(e -> e.contains("=popup_close")).count();
    }

    private static Dialog upgradeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpgradeDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
