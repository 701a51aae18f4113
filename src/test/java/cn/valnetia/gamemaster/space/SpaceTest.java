package cn.valnetia.gamemaster.space;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameDownloader;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.space.view.ActivitySpaceGames;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.pelrevik.sandbox.SandboxCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

/** The space tab: space games from the server are downloaded or imported into the sandbox. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

    static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";
    static final String GAME = "com.example.deepdive";

    @Before
    public void startServer() throws Exception {
        setUpPhone();
    }

    /** The phone the space tests run on, and the replacement server. */
    static void setUpPhone() throws Exception {
        // a phone with 4 GB of memory (the space games name a minimum)
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        StartApp.installApp("com.example.notes", "Notes");
        // the system creates the manifest's content providers when the app's process starts
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        StartApp.startServer(new File("target/server-state-space-test"));
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void spaceGameDownloadsAndInstallsIntoTheSandbox() throws Exception {
        Activity main = StartApp.logInToMain("13800000031");
        View item = openSpaceGames(main);
        assertEquals("深海探险", ((TextView) item.findViewById(R.id.space_game_name)).getText().toString());
        item.findViewById(R.id.space_state_container).performClick();
        // the download disclaimer: download
        ShadowDialog.getLatestDialog().findViewById(R.id.download_btn).performClick();
        StartApp.waitUntil(() -> SandboxCore.get().isInstalled(GAME, 0));
        StartApp.idle(1000);
        assertEquals(main.getString(R.string.action_button_acc), ((TextView) item.findViewById(R.id.space_state_tv)).getText().toString());

        // back on the space tab the installed game is listed, ready to accelerate
        View installed = firstItem(main.findViewById(R.id.space_game_list));
        assertEquals(main.getString(R.string.action_button_acc), ((TextView) installed.findViewById(R.id.space_state_tv)).getText().toString());
    }

    @Test
    public void gameInstalledOnThePhoneImportsIntoTheSandboxWithItsObb() throws Exception {
        StartApp.installApp(GAME, "深海探险");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // the game's expansion file on shared storage
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + GAME);
        obbDir.mkdirs();
        byte[] obb = "deep dive levels".getBytes();
        Files.write(new File(obbDir, "main.1." + GAME + ".obb").toPath(), obb);

        Activity main = StartApp.launch(StartApp.launcherIntent(), MAIN);
        View item = openSpaceGames(main);
        TextView state = item.findViewById(R.id.space_state_tv);
        assertEquals(main.getString(R.string.action_button_importable), state.getText().toString());
        item.findViewById(R.id.space_state_container).performClick();
        StartApp.waitUntil(() -> SandboxCore.get().isInstalled(GAME, 0));
        StartApp.idle(1000);
        assertEquals(main.getString(R.string.action_button_acc), state.getText().toString());
        // the OBB is copied to the path the engine gives the game
        File copied = new File(SandboxCore.get().getObbPath(GAME, 0), "main.1." + GAME + ".obb");
        assertArrayEquals(obb, Files.readAllBytes(copied.toPath()));
    }

    @Test
    public void gameNotInTheSpaceTellsSoOnItsSpaceDetailsPage() throws Exception {
        Activity main = StartApp.logInToMain("13800000033");
        Intent intent = new Intent(main, ActivityGameDetails.class).putExtra(ActivityGameDetails.EXTRA_GAME_UID, "1001")
                .putExtra("extra_from", SpaceDialogHelper.DETAIL_SPACE_SOURCE);
        Activity page = Robolectric.buildActivity(ActivityGameDetails.class, intent).setup().get();
        // neither in the space nor to be had: the "not installed" button says so when tapped
        StartApp.waitForShown(page.getWindow().getDecorView(), R.id.layout_accel_button).performClick();
        assertEquals(page.getString(R.string.game_details_toast_uninstall), StartApp.latestToast());
    }

    @Test
    public void queuedGameKeepsTheFolderOfItsDownloadOrUpdate() {
        // a game queued behind the running downloads is downloaded into the folder its kind names
        assertEquals(SpaceGameDownloader.getDownloadDir(GAME, SpaceGameInfo.SpaceGameStatus.DOWNLOAD, 3),
                SpaceGameDownloader.getDownloadDir(GAME, SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD, 3));
        assertEquals(SpaceGameDownloader.getDownloadDir(GAME, SpaceGameInfo.SpaceGameStatus.UPDATE, 3),
                SpaceGameDownloader.getDownloadDir(GAME, SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE, 3));
    }

    static void openSpaceTab(Activity main) throws Exception {
        TextView spaceTitle = main.findViewById(R.id.space_title);
        StartApp.waitUntil(spaceTitle::isShown);
        spaceTitle.performClick();
        StartApp.idle(500);
        assertTrue(main.findViewById(R.id.space_page).isShown());
    }

    /** The space tab, then "add game": the first game of the all-space-games list. */
    private static View openSpaceGames(Activity main) throws Exception {
        openSpaceTab(main);
        main.findViewById(R.id.space_main_add_game).performClick();
        Activity games = Robolectric.buildActivity(ActivitySpaceGames.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // one bar: the page's own back button, no default bar above it
        assertNull(games.findViewById(R.id.action_bar_back));
        RecyclerView list = games.findViewById(R.id.space_game_list);
        StartApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return firstItem(list);
    }

    static View firstItem(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

}
