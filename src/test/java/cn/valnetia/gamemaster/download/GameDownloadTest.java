package cn.valnetia.gamemaster.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import com.dalvolin.common.AppCacheDir;
import com.liulishuo.okdownload.OkDownloadProvider;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/**
 * A game download: the games tab's row download button fetches the APK from the server through okdownload, with
 * progress in the row and the notification, and installs it through a package-installer session; once the system
 * has installed it, the app counts the game as installed, and once it is uninstalled offers the APK again.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void rowDownloadFetchesAndInstallsApk() throws Exception {
        // the system's part: the provider the manifest declares for okdownload
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // the user let the app install apps earlier
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        StartApp.startServer(new File("target/server-state-download"));
        // a channel without H5 games: the games tab is the native lists
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", NATIVE_LISTS);
        StartApp.logIn("13800001004");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        downloadFromGamesTab(main, "Pixel Maze");
        View games = main.findViewById(R.id.vp_games);
        GridView tabs = main.findViewById(R.id.main_tab_grid);

        // the APK comes from the server and the row turns to "install", which hands it to the system's installer
        String shown = HomeGameListTest.waitForText(games, "Pixel Maze|" + main.getString(R.string.action_button_install));
        assertTrue(shown, shown.contains("Pixel Maze|" + main.getString(R.string.action_button_install)));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Path apk;
        try (Stream<Path> files = Files.walk(AppCacheDir.getDir().toPath())) {
            apk = files.filter(file -> file.endsWith(install.getData().getLastPathSegment())).findFirst().get();
        }
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/pixelmaze.apk").toPath()), Files.readAllBytes(apk));

        // the user leaves the system's installer without installing: the row's install button opens it again
        View row = findText(games, "Pixel Maze");
        while (row.findViewById(R.id.frame_install_game) == null) {
            row = (View) row.getParent();
        }
        assertTrue("install button shown", row.findViewById(R.id.frame_install_game).isShown());
        row.findViewById(R.id.frame_install_game).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(install.getData(), again == null ? null : again.getData());

        // the system's installer puts the game on the phone and tells the apps: the game counts as installed
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.pixelmaze";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.nonLocalizedLabel = "Pixel Maze";
        shadowOf(main.getPackageManager()).installPackage(installed);
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + installed.packageName)));
        StartApp.waitUntil(() -> cn.valnetia.gamemaster.data.DisplayGameListManager.getInstance()
                .getGameByPackage(installed.packageName).getGameStatus() == cn.valnetia.gamemaster.download.GameInfo.GameStatus.INSTALLED);
        // the home tab's row of the game no longer offers to install it
        tabs.performItemClick(tabs.getChildAt(0), 0, 0);
        View home = main.findViewById(R.id.rv_game_list);
        HomeGameListTest.waitForText(home, "Pixel Maze");
        View homeRow = findText(home, "Pixel Maze");
        while (homeRow.findViewById(R.id.group_game_download_action) == null) {
            homeRow = (View) homeRow.getParent();
        }
        assertEquals(View.GONE, homeRow.findViewById(R.id.group_game_download_action).getVisibility());

        // the finished download freed its downloader; uninstalled, the game offers its downloaded APK again
        assertNull(DownloaderManager.getPrimaryDownloader(installed.packageName));
        shadowOf(main.getPackageManager()).deletePackage(installed.packageName);
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:" + installed.packageName)));
        StartApp.waitUntil(() -> cn.valnetia.gamemaster.data.DisplayGameListManager.getInstance()
                .getGameByPackage(installed.packageName).getGameStatus() == cn.valnetia.gamemaster.download.GameInfo.GameStatus.INSTALL);
    }

    /** The server's config of a channel without H5 games: the games tab shows the native lists. */
    public static final String NATIVE_LISTS = "{\"android_download_control\": \"1\", \"invisible_channel\": \"g_gray\"}";

    /** On the games tab's native lists: the game's download button tapped and the download disclaimer accepted. */
    public static void downloadFromGamesTab(Activity main, String name) throws Exception {
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View games = main.findViewById(R.id.vp_games);
        HomeGameListTest.waitForText(games, name);
        View row = findText(games, name);
        while (row.findViewById(R.id.frame_download_game) == null) {
            row = (View) row.getParent();
        }
        assertTrue("download button shown", row.findViewById(R.id.frame_download_game).isShown());
        row.findViewById(R.id.frame_download_game).performClick();
        StartApp.idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.download_btn).performClick();
    }

    /** The first text view under view whose text holds the text. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
