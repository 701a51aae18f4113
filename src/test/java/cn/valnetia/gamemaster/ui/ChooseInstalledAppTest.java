/*
 * Registers an installed app with a launcher entry in the shadow package manager and starts the
 * replacement server with the H5 games config overridden. The test then walks from the main
 * screen's search button through a search that finds nothing, the tell-us dialog and the
 * installed-app picker. Each page is launched from the intent the previous page recorded,
 * following the app's own navigation. The final check reads the recorded analytics events and
 * expects the app's label and package in the upload event.
 */
package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import com.umeng.analytics.MobclickAgent;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/**
 * Report a game the list lacks: a search that finds nothing offers "tell us", whose dialog opens the list of the
 * phone's installed apps; submitting one reports its name and package and thanks the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseInstalledAppTest {

    @After
    public void stopServer() {
        // Runs after each test, so the next test starts its own server.
        server.ReplacementServer.stop();
    }

    @Test
    public void installedAppIsReported() throws Exception {
        // Installed before the app launches, so the picker's query for launchable apps can find
        // it.
        installApp("com.example.starpuzzle", "Star Puzzle");
        StartApp.startServer(new File("target/server-state-chooseapp"));
        // a channel without H5 games: the games tab is the native lists with their search button
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", "{\"invisible_channel\": \"g_gray\"}");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        // A server game appearing in the list shows the lists have loaded before the search button
        // is used.
        HomeGameListTest.waitForText(main.findViewById(R.id.rv_game_list), "星际赛车");
        main.findViewById(R.id.bt_search).performClick();
        Activity search = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivitySearchGame.class.getName());
        EditText input = search.findViewById(R.id.edit_search_game);
        input.setText("Star Puzzle");
        // Runs the same editor-action handler as the keyboard's search key; the typed name is not
        // a server game, so the page offers the tell-us entry.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View tellUs = search.findViewById(R.id.tell_us);
        StartApp.waitUntil(() -> tellUs.getVisibility() == View.VISIBLE);
        tellUs.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_installed_app).performClick();

        Activity choose = StartApp.launch(shadowOf(search).getNextStartedActivity(), ActivityChooseInstalledApp.class.getName());
        View list = choose.findViewById(R.id.choose_installed_app_list);
        HomeGameListTest.waitForText(list, "Star Puzzle");
        // tv_app_name finds the first matching name view in the list. Climbing its parents until
        // one holds bt_submit reaches that item's row, so the submit button clicked belongs to the
        // same app.
        View row = list.findViewById(R.id.tv_app_name);
        while (row.findViewById(R.id.bt_submit) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.bt_submit).performClick();

        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        // Joins every recorded analytics event on its own line, so a failed assertion prints them
        // all.
        String report = String.join("\n", MobclickAgent.getRecorded());
        // The upload value is the label and the package separated by two spaces.
        assertTrue(report, report.contains("upload=Star Puzzle  com.example.starpuzzle"));
    }

    /** An app the user installed, with a launcher entry. */
    private static void installApp(String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.uid = 10123;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Registered for the MAIN action with the LAUNCHER category, so a query for launcher
        // activities returns this package.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }
}
