/*
 * Covers the phone clean reached from the tools page. The first test copies a game package into
 * the directory the scanner reads, then walks tools, clean and the package list, ticks the
 * package's row and cleans it. It then takes the intent the package list starts on back and
 * delivers it to the open clean screen as a new intent, expecting a count of zero and a disabled
 * button. The second test starts without the storage permissions and answers the dialog and the
 * permission request by hand. It then expects the clean screen to be started.
 */
package cn.valnetia.gamemaster.ui.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.PendingDeleteScanner;
import cn.valnetia.gamemaster.settings.ActivityTools;
import cn.valnetia.gamemaster.ui.ActivityClean;
import cn.valnetia.gamemaster.ui.ActivityCleanInstallPackages;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * Phone clean (tools page): the scan finds a leftover game package in the app's cache and the clean deletes it; back on
 * the clean screen (one instance: singleTask) the package count is recounted.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void cleanFindsAndDeletesLeftoverPackage() throws Exception {
        StartApp.startServer(new File("target/server-state-clean"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        File leftover = new File(PendingDeleteScanner.getDownloadDir(), "pixelmaze.apk");
        // Copies pixelmaze.apk into the scanner's download directory; REPLACE_EXISTING keeps a
        // rerun from failing when a copy is left from an earlier run.
        Files.copy(new File("stubs/server/data/files/pixelmaze.apk").toPath(), leftover.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // the mine tab's tools page, its phone clean entry
        UiUtils.launchActivity(main, ActivityTools.class);
        Activity tools = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityTools.class.getName());
        tools.findViewById(R.id.layout_clean_memory).performClick();
        Activity clean = StartApp.launch(shadowOf(tools).getNextStartedActivity(), ActivityClean.class.getName());
        // one back bar: the page's own
        assertTrue(clean.findViewById(R.id.action_bar_layout).isShown());
        assertNull(clean.findViewById(R.id.action_bar_back));
        // the scan finds the package
        StartApp.waitUntil(() -> clean.findViewById(R.id.btn_clean_install_package).isEnabled());
        clean.findViewById(R.id.btn_clean_install_package).performClick();
        Activity packages = StartApp.launch(shadowOf(clean).getNextStartedActivity(), ActivityCleanInstallPackages.class.getName());
        assertTrue(packages.findViewById(R.id.action_bar_layout).isShown());
        assertNull(packages.findViewById(R.id.action_bar_back));
        ViewGroup list = packages.findViewById(R.id.recycler_view);
        // The list is measured at a fixed width, with a height of at most 1920, and laid out by
        // hand so the recycler view creates row views that can be searched; before a layout pass
        // it has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched on the string HomeGameListTest.texts builds from a row's views, and
            // the last matching row is kept; if none matches, row stays null and the click below
            // throws.
            if (HomeGameListTest.texts(list.getChildAt(i)).contains("Pixel Maze|")) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.check_box).performClick();
        packages.findViewById(R.id.btn_clean_packages).performClick();
        // The deletion follows the click, so the test polls until the file is gone; the directory
        // named download inside the download directory must still exist afterwards.
        StartApp.waitUntil(() -> !leftover.exists());
        assertTrue(new File(PendingDeleteScanner.getDownloadDir(), "download").isDirectory());

        // back: the clean screen already open gets the intent (the system's part for singleTask) and recounts
        StartApp.waitUntil(() -> {
            packages.onBackPressed();
            return packages.isFinishing();
        });
        android.content.Intent back = shadowOf(packages).getNextStartedActivity();
        assertEquals(ActivityClean.class.getName(), back.getComponent().getClassName());
        // Confirms the clean screen is declared singleTask, which is why the system would hand
        // this intent to the existing instance instead of creating a new one.
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, packages.getPackageManager()
                .getActivityInfo(back.getComponent(), 0).launchMode);
        // The test environment does not route a singleTask intent to the running instance, so
        // onNewIntent is called on the first clean screen directly.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(clean, back);
        assertEquals(clean.getString(R.string.activity_clean_install_package_num, 0),
                ((android.widget.TextView) clean.findViewById(R.id.clean_install_package_text)).getText().toString());
        assertFalse(clean.findViewById(R.id.btn_clean_install_package).isEnabled());
    }

    /** Without the storage permission, the phone clean asks for it; granted, the clean screen opens. */
    @Test
    public void cleanOpensOnceStorageIsGranted() throws Exception {
        StartApp.startServer(new File("target/server-state-clean-permission"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        UiUtils.launchActivity(main, ActivityTools.class);
        Activity tools = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityTools.class.getName());
        tools.findViewById(R.id.layout_clean_memory).performClick();
        // Taps the dialog's ok button, found by its text, which leads the page to ask the system
        // for the permissions.
        StartApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                tools.getString(R.string.permission_request_remind_dialog_ok_btn)).performClick();
        // the system's part: the user allows the request, and its result comes back to the page
        ShadowActivity.PermissionsRequest request = shadowOf(tools).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        tools.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // Lets the looper run so the page can act on the result and start the clean screen.
        StartApp.idle(200);
        assertEquals(ActivityClean.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
    }
}
