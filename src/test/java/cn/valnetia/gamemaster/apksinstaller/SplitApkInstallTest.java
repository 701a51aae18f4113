/*
 * Has two tests of a .apks opened from outside the app. The first launches the main screen, builds
 * the package and grants permissions. It resolves an ACTION_VIEW intent to the app's own screen,
 * waits for the game name and taps install. A session callback records created session ids, the
 * first is marked succeeded once committed, and the first broadcast must carry the install-status
 * action. The second opens the file before the app has started, checks that the screen finishes,
 * and expects a later launcher start to land on the install screen showing the game.
 */
package cn.valnetia.gamemaster.apksinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.ActivityInstallOutside;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/** A split package (.apks) opened from a file manager installs through a package-installer session. */
@RunWith(RobolectricTestRunner.class)
public class SplitApkInstallTest {

    @After
    public void stopServer() {
        // Runs after each test, even a failing one.
        server.ReplacementServer.stop();
    }

    @Test
    public void openedSplitPackageInstallsThroughSession() throws Exception {
        // Each test uses its own state directory.
        StartApp.startServer(new File("target/server-state-split-install"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        File apks = splitPackage();
        // the user gave the app storage access and let it install apps
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes PackageManager.canRequestPackageInstalls report true for the app.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apks), "application/octet-stream");
        // the system picks the app's screen that takes such files
        android.content.pm.ActivityInfo taker = main.getPackageManager().resolveActivity(view, 0).activityInfo;
        // Makes the intent explicit for the resolved screen, so the launch below starts exactly
        // that activity.
        view.setClassName(taker.packageName, taker.name);
        // The launch expects ActivityInstallOutside, so resolution must have picked that screen.
        Activity install = StartApp.launch(view, ActivityInstallOutside.class.getName());
        HomeGameListTest.waitForText(install.getWindow().getDecorView(), "Pixel Maze");
        PackageInstaller installer = main.getPackageManager().getPackageInstaller();
        // Collects the ids the installer reports as created; the waitUntil check below reads it.
        List<Integer> created = new CopyOnWriteArrayList<>();
        // Only onCreated records anything; the other overrides are required by the abstract
        // SessionCallback and do nothing.
        installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
                created.add(sessionId);
            }

            @Override
            public void onBadgingChanged(int sessionId) {
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
            }
        });
        // The text is read right after the click, while the session work is still pending.
        install.findViewById(R.id.install_outside_install).performClick();
        assertEquals(install.getString(R.string.activity_install_outside_installing),
                ((TextView) install.findViewById(R.id.tv_loading)).getText().toString());

        // a session is created and committed: the system's answer goes to the app's status receiver
        StartApp.waitUntil(() -> !created.isEmpty() && trySucceed(installer, created.get(0)));
        // Lets the status broadcast go out after the session is marked succeeded.
        StartApp.idle(200);
        // Expects the app's status receiver to have been sent the first broadcast of the run.
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cn.valnetia.gamemaster.action.INSTALL_STATUS", status.getAction());
    }

    @Test
    public void packageOpenedBeforeStartIsShownOnceTheAppIsReady() throws Exception {
        StartApp.startServer(new File("target/server-state-split-install-early"));
        // Targets the screen by class with no resolution step, as a file manager that names the
        // app would.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(splitPackage()))
                .setClass(RuntimeEnvironment.getApplication(), ActivityInstallOutside.class);
        // the app is not started yet: the screen keeps the file and closes
        assertTrue(Robolectric.buildActivity(ActivityInstallOutside.class, view).setup().get().isFinishing());
        // The launcher start is expected to end on the install screen, which shows the kept file.
        Activity install = StartApp.launch(StartApp.launcherIntent(), ActivityInstallOutside.class.getName());
        assertTrue(HomeGameListTest.waitForText(install.getWindow().getDecorView(), "Pixel Maze").contains("Pixel Maze"));
    }

    /** A split package (.apks) holding the replacement server's Pixel Maze as its base. */
    private static File splitPackage() throws Exception {
        // Both tests write to this same path, and each call overwrites the file.
        File apks = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pixelmaze.apks");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apks))) {
            zip.putNextEntry(new ZipEntry("base.apk"));
            // Read relative to the working directory, so the tests must run from the project root.
            zip.write(Files.readAllBytes(new File("stubs/server/data/files/pixelmaze.apk").toPath()));
            zip.closeEntry();
        }
        return apks;
    }

    /** The system's part: a committed session is installed; false while it is not committed yet. */
    private static boolean trySucceed(PackageInstaller installer, int sessionId) {
        try {
            // The shadow throws NullPointerException for a session that has no commit yet, so the
            // exception is the signal to keep polling.
            shadowOf(installer).setSessionSucceeds(sessionId);
            return true;
        } catch (NullPointerException notCommitted) {
            return false;
        }
    }
}
