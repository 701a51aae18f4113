/*
 * Drives an .xapk install, opened from outside the app, through the all-files-access detour, with
 * Robolectric standing in for the system. The test builds a zip holding an APK and one OBB entry.
 * It grants install and storage permissions but leaves the all-files app-op ignored, then opens
 * the file through whichever activity resolves a VIEW intent for it. Tapping install must raise
 * the go-to-settings dialog and start the settings screen for result with request code 14. Only
 * once the app-op is allowed and that result is delivered do the OBB copy and the installer launch
 * appear.
 */
package cn.valnetia.gamemaster.download.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.brisario.viewcommon.utils.ExternalStorageUtil;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.ActivityInstallOutside;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/**
 * A game package with OBB data (.xapk) opened from a file manager: the install asks for all-files access first;
 * the settings screen's answer (request 14) comes back through the screen and the install goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class AllFilesAccessTest {

    /**
     * Runs after the test whether it passed or failed, so the server the test started does not
     * outlive it.
     */
    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void grantFromSettingsResumesXapkInstall() throws Exception {
        StartApp.startServer(new File("target/server-state-all-files"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        // Kept so the copied OBB can be compared byte for byte at the end.
        byte[] obb = "obb data".getBytes();
        File xapk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pixelmaze.xapk");
        // Two entries: the APK read from the server's stub files, and an OBB under
        // Android/obb/<package>/, the path the install must reproduce under the shared OBB dir.
        // try-with-resources closes the zip so it is complete before the app reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xapk))) {
            zip.putNextEntry(new ZipEntry("pixelmaze.apk"));
            zip.write(Files.readAllBytes(new File("stubs/server/data/files/pixelmaze.apk").toPath()));
            zip.putNextEntry(new ZipEntry("Android/obb/com.example.pixelmaze/main.1.com.example.pixelmaze.obb"));
            zip.write(obb);
            zip.closeEntry();
        }
        // Storage and install permissions are granted up front, so all-files access is the one
        // grant still missing when install is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // the phone's shared storage
        ShadowEnvironment.addExternalDir("emulated/0");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Starts ignored, so the install cannot go straight on.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(xapk), "application/octet-stream");
        // Targets the activity the manifest registers for this VIEW intent, the same entry a file
        // manager's open would reach.
        android.content.pm.ActivityInfo taker = main.getPackageManager().resolveActivity(view, 0).activityInfo;
        view.setClassName(taker.packageName, taker.name);
        Activity install = StartApp.launch(view, ActivityInstallOutside.class.getName());
        // Waits until the screen shows the package's label before tapping install.
        HomeGameListTest.waitForText(install.getWindow().getDecorView(), "Pixel Maze");
        install.findViewById(R.id.install_outside_install).performClick();

        // the app asks for all-files access; the user goes to the settings screen and allows it
        StartApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_go_setting) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.button_go_setting).performClick();
        // Pops the started intent together with its request code, which the result must carry
        // back.
        org.robolectric.shadows.ShadowActivity.IntentForResult settings =
                shadowOf(install).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals(14, settings.requestCode);
        File copied = new File(ExternalStorageUtil.getObbDirPath(),
                "com.example.pixelmaze/main.1.com.example.pixelmaze.obb");
        // nothing is installed before the answer
        assertFalse(copied.exists());
        // Clears the intents started so far, so the later peek can only see one started after the
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Must be allowed before the result arrives. The result carries no data, so the app-op is
        // the only sign of the grant.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Delivers RESULT_OK for the stored intent, reaching the screen's onActivityResult under
        // request code 14.
        shadowOf(install).receiveResult(settings.intent, Activity.RESULT_OK, null);

        // the install goes on: the OBB data goes to its place and the APK to the system's installer
        StartApp.waitUntil(() -> copied.isFile()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertArrayEquals(obb, Files.readAllBytes(copied.toPath()));
        // The installer is handed an APK archive, not the .xapk's octet-stream.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    /** The system's part: the app-op the all-files settings switch sets. */
    private static void allFilesAccess(int mode) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Set by the op's string name for the app's own uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }
}
