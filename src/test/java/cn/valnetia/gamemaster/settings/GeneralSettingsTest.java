/*
 * Checks the settings pages. The settings page's version row must show version 5.6.27. The log
 * capture switch must reveal the share row, and a second general settings page built from the same
 * intent must read the stored switch back. The Google installer download must end in a failure
 * dialog in two cases: when the connection closes short of its declared length, and when the file
 * does not match the MD5 that was configured. Both download tests go through
 * downloadGoogleInstaller, which rewrites the shared installer config before opening the dialog.
 */
package cn.valnetia.gamemaster.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.GoogleInstallerManager;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.download.GoogleInstallerDialog;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.data.GoogleInstallerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Settings → general settings: the user switches log capture on; the share-log row appears, and the page opened anew
 * reads the stored setting back. The settings page's version row shows the app's version. The Google installer that the
 * general settings offer for download is shown as failed when its download breaks off or is not the file the portal names.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    /**
     * Stops the replacement server after every test, so none of them leaves it running for the
     * next.
     */
    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void versionRowShowsTheAppVersion() throws Exception {
        Activity main = ToolsHost.startToHome();
        UiUtils.launchActivity(main, ActivityMore.class);
        Activity settings = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityMore.class.getName());
        // Formats the version prefix string with 5.6.27, then looks for a TextView with exactly
        // that text inside the version row.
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
        // Keeps the intent in next, so the same page can be launched again below as a fresh
        // activity.
        Activity general = StartApp.launch(next, ActivityGeneralSetting.class.getName());

        assertFalse(((Switch) general.findViewById(R.id.switch_log_catch_setting)).isChecked());
        assertFalse(general.findViewById(R.id.layout_log_catch_share).isShown());
        // Tapping the whole row, not the switch alone, turns capture on, and the share row appears
        // straight away.
        general.findViewById(R.id.layout_log_catch_switch).performClick();
        assertTrue(general.findViewById(R.id.layout_log_catch_share).isShown());

        // A new activity built from the same intent starts with no view state, so any checked
        // switch here must come from the stored setting.
        Activity again = StartApp.launch(next, ActivityGeneralSetting.class.getName());
        assertTrue(((Switch) again.findViewById(R.id.switch_log_catch_setting)).isChecked());
        assertTrue(again.findViewById(R.id.layout_log_catch_share).isShown());
    }

    @Test
    public void googleInstallerDownloadThatBreaksOffIsShownAsFailed() throws Exception {
        Activity main = ToolsHost.startToHome();
        // the connection ends after half of the package the header announces
        byte[] apk = Files.readAllBytes(new File("stubs/server/data/files/gamemaster-upgrade.apk").toPath());
        // Port 0 takes a free ephemeral port, bound to loopback only, with a backlog of 5. The
        // try-with-resources closes the socket at the end, which also ends the serving loop.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread serving = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket client = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                        // Reads request lines until the blank line that ends the headers; the body
                        // of the request is never read.
                        while (!request.readLine().isEmpty()) {
                        }
                        OutputStream out = client.getOutputStream();
                        // Declares the full length of the package, but the next line sends only
                        // half of it. Closing the client socket then ends the body early, and the
                        // download breaks off.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\n\r\n").getBytes());
                        out.write(apk, 0, apk.length / 2);
                    } catch (Exception closed) {
                    }
                }
            });
            // A daemon thread cannot keep the JVM alive; once the server socket closes, accept
            // throws, the catch swallows it, and the loop's isClosed check ends the thread.
            serving.setDaemon(true);
            serving.start();
            // A null MD5 means no digest is configured, so this case fails on the short download
            // and not on verification.
            downloadGoogleInstaller(main, "http://127.0.0.1:" + server.getLocalPort() + "/google_install.apk", null);
            // The exception title is expected here, in contrast to the verify title expected in
            // the MD5 test below.
            String failed = main.getString(R.string.upgrade_fail_dialog_title_exception);
            StartApp.waitUntil(() -> dialogShowing(failed) != null);
        }
    }

    @Test
    public void googleInstallerOtherThanThePortalNamesIsNotInstalled() throws Exception {
        Activity main = ToolsHost.startToHome();
        // the portal names the installer's MD5; the file served is another package
        String served = System.getProperty("gamemaster.server.baseUrl") + "/files/gamemaster-upgrade.apk";
        downloadGoogleInstaller(main, served, "40f28579553b99c0f4d1bfc06b288148");
        String failed = main.getString(R.string.upgrade_fail_dialog_title_verify);
        StartApp.waitUntil(() -> dialogShowing(failed) != null);
    }

    /** The general settings' Google row with the portal's installer entry: its download dialog, download tapped. */
    private static void downloadGoogleInstaller(Activity activity, String url, String md5) {
        // Changes the shared sundry config in place. Every field must be set before loadConfig,
        // which is what makes the manager take the new values.
        GoogleInstallerConfig.Builder config = SundryConfigLoader.getSundryConfig().googleInstallerConfigBuilder;
        config.setPackageName(GoogleInstallerManager.GMS_PACKAGE);
        config.setDownloadUrl(url);
        config.setMd5(md5);
        GoogleInstallerManager.getInstance().loadConfig();
        GoogleInstallerDialog.showIfAllowed(activity, "set");
        // The latest dialog is assumed to be the installer dialog that the previous line just
        // showed.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
    }

    /** A shown dialog with this text, or null. */
    private static Dialog dialogShowing(String text) {
        // getShownDialogs also lists dialogs that were shown earlier and may since be gone, so
        // isShowing filters those out. The first dialog that matches is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && StartApp.find(dialog.getWindow().getDecorView(), TextView.class, text) != null) {
                return dialog;
            }
        }
        return null;
    }
}
