package cn.valnetia.gamemaster.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/**
 * Two game downloads run at a time; a third waits. Deleting the waiting one takes it out of the queue: when a slot
 * frees (the user pauses a running one) it does not start.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    private final DownloadControlTest.SlowHost files = new DownloadControlTest.SlowHost();

    @After
    public void stopServers() {
        files.stop();
        server.ReplacementServer.stop();
    }

    @Test
    public void deletedWaitingDownloadDoesNotStartWhenSlotFrees() throws Exception {
        String url = files.start(Files.readAllBytes(new File("stubs/server/data/files/pixelmaze.apk").toPath()));
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        StartApp.startServer(new File("target/server-state-download-queue"));
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", GameDownloadTest.NATIVE_LISTS);
        // three downloadable games on a slow link: Pixel Maze and two more like it
        String games = new String(Files.readAllBytes(new File("stubs/server/data/games.json").toPath()), StandardCharsets.UTF_8)
                .replace("${baseUrl}/files/pixelmaze.apk", url);
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(games).getAsJsonObject();
        com.google.gson.JsonArray list = data.getAsJsonArray("games");
        String pixelMaze = list.get(3).toString();
        list.add(com.google.gson.JsonParser.parseString(like(pixelMaze, "1005", "tilequest", "Tile Quest")));
        list.add(com.google.gson.JsonParser.parseString(like(pixelMaze, "1006", "runehollow", "Rune Hollow")));
        games = data.toString();
        server.ReplacementServer.overrideData("games.json", games);
        StartApp.logIn("13800001007");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        for (String name : new String[] {"Pixel Maze", "Tile Quest", "Rune Hollow"}) {
            GameDownloadTest.downloadFromGamesTab(main, name);
            StartApp.idle(500);
        }
        StartApp.waitUntil(() -> status("com.example.runehollow") == GameInfo.GameStatus.WAITTINGDOWNLOAD
                && status("com.example.pixelmaze") == GameInfo.GameStatus.DOWNLOADING
                && status("com.example.tilequest") == GameInfo.GameStatus.DOWNLOADING);

        // the home tab: delete the waiting one
        tabs.performItemClick(tabs.getChildAt(0), 0, 0);
        RecyclerView home = main.findViewById(R.id.rv_game_list);
        HomeGameListTest.waitForText(home, "Rune Hollow");
        row(home, "Rune Hollow", R.id.game_download).findViewById(R.id.image_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        StartApp.waitUntil(() -> status("com.example.runehollow") == GameInfo.GameStatus.DOWNLOAD);

        // pausing a running one frees a slot; the deleted one stays out
        row(home, "Pixel Maze", R.id.game_download).findViewById(R.id.game_download).performClick();
        StartApp.waitUntil(() -> status("com.example.pixelmaze") == GameInfo.GameStatus.DOWNLOAD_PAUSE);
        StartApp.idle(1500);
        assertEquals(GameInfo.GameStatus.DOWNLOAD, status("com.example.runehollow"));
        assertEquals(GameInfo.GameStatus.DOWNLOADING, status("com.example.tilequest"));
    }

    /** Lays the list out on a tall screen, so all its rows show. */
    private static void tall(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /** Another game like the given one: its id, package and names replaced. */
    private static String like(String game, String id, String packagePart, String name) {
        return game.replace("1004", id).replace("pixelmaze", packagePart).replace("Pixel Maze", name)
                .replace("像素迷城", name);
    }

    private static GameInfo.GameStatus status(String packageName) {
        DisplayGame game = DisplayGameListManager.getInstance().getGameByPackage(packageName);
        return game == null ? null : game.getGameStatus();
    }

    /** The row (in a list) that shows the name and holds the view. */
    private static View row(View list, String name, int holds) {
        tall(list);
        View row = GameDownloadTest.findText(list, name);
        while (row.findViewById(holds) == null) {
            row = (View) row.getParent();
        }
        return row;
    }
}
