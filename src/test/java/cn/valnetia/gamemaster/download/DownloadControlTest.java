package cn.valnetia.gamemaster.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.apk.Downloader;
import cn.valnetia.gamemaster.ui.tabmain.HomeGameListTest;

/**
 * A running game download on the home tab's row: a tap on its progress pauses it, a tap on "continue" resumes it
 * from where it stopped, and delete (confirmed in the dialog) cancels it and removes what was fetched.
 * (The replacement server sends files at once; the game's link here points at a slow host of the test's own.)
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadControlTest {

    private final SlowHost files = new SlowHost();

    @After
    public void stopServers() {
        files.stop();
        server.ReplacementServer.stop();
    }

    @Test
    public void pauseContinueAndCancelRunningDownload() throws Exception {
        byte[] apk = Files.readAllBytes(new File("stubs/server/data/files/pixelmaze.apk").toPath());
        String url = files.start(apk);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        StartApp.startServer(new File("target/server-state-download-control"));
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", GameDownloadTest.NATIVE_LISTS);
        // the game's package comes from a slow link
        String games = new String(Files.readAllBytes(new File("stubs/server/data/games.json").toPath()), StandardCharsets.UTF_8);
        server.ReplacementServer.overrideData("games.json", games.replace("${baseUrl}/files/pixelmaze.apk", url));
        StartApp.logIn("13800001005");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        GameDownloadTest.downloadFromGamesTab(main, "Pixel Maze");
        GridView tabs = main.findViewById(R.id.main_tab_grid);

        // the home tab's row shows the running download
        tabs.performItemClick(tabs.getChildAt(0), 0, 0);
        RecyclerView home = main.findViewById(R.id.rv_game_list);
        StartApp.waitUntil(() -> !files.requests.isEmpty() && status() == GameInfo.GameStatus.DOWNLOADING);
        StartApp.waitUntil(() -> homeRow(home).findViewById(R.id.game_download).getVisibility() == View.VISIBLE);

        // pause: the row offers to continue, the part fetched stays
        homeRow(home).findViewById(R.id.game_download).performClick();
        StartApp.waitUntil(() -> status() == GameInfo.GameStatus.DOWNLOAD_PAUSE);
        String shown = HomeGameListTest.waitForText(home, main.getString(R.string.main_game_continue_download));
        assertTrue(shown, shown.contains(main.getString(R.string.main_game_continue_download)));
        File dir = Downloader.getDownloadDir("com.example.pixelmaze", GameInfo.GameStatus.DOWNLOAD, 1);
        assertTrue(dir.isDirectory());

        // continue: the download runs again from where it stopped (block 0 of bytes 0-413 asked from past 0)
        int asked = files.requests.size();
        homeRow(home).findViewById(R.id.group_game_download_action).performClick();
        StartApp.idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.download_btn).performClick();
        StartApp.waitUntil(() -> files.requests.size() > asked && status() == GameInfo.GameStatus.DOWNLOADING);
        StartApp.waitUntil(() -> files.requests.subList(asked, files.requests.size()).stream().anyMatch(r -> r.matches("bytes=[1-9]\\d*-413")));

        // delete: after the confirmation the task stops and its files are gone; nothing restarts it
        StartApp.waitUntil(() -> homeRow(home).findViewById(R.id.game_download).getVisibility() == View.VISIBLE);
        homeRow(home).findViewById(R.id.image_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_confirm).performClick();
        StartApp.waitUntil(() -> status() == GameInfo.GameStatus.DOWNLOAD && !dir.exists());
        int before = files.requests.size();
        files.hold = false;
        StartApp.idle(1500);
        assertEquals(GameInfo.GameStatus.DOWNLOAD, status());
        assertFalse(dir.exists());
        assertEquals(before, files.requests.size());
    }

    private static GameInfo.GameStatus status() {
        DisplayGame game = DisplayGameListManager.getInstance().getGameByPackage("com.example.pixelmaze");
        return game == null ? null : game.getGameStatus();
    }

    private static View homeRow(RecyclerView home) {
        try {
            HomeGameListTest.waitForText(home, "Pixel Maze");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        View row = GameDownloadTest.findText(home, "Pixel Maze");
        while (row.findViewById(R.id.game_download) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A file host on a slow link: the first half of each answer at once, the rest slowly while hold is on (ranges honoured). */
    public static final class SlowHost {
        private HttpServer server;

        /** Ranges asked for, in order ("-" for none). */
        final List<String> requests = new CopyOnWriteArrayList<>();

        /** While true, each answer goes on slowly (a byte every 250 ms) after its first half. */
        public volatile boolean hold = true;

        /** Milliseconds that an answer for a range past the file's start waits after its headers (a slower second link). */
        public volatile long lag;

        public String start(byte[] bytes) throws Exception {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.createContext("/", exchange -> {
                String range = exchange.getRequestHeaders().getFirst("Range");
                requests.add(range == null ? "-" : range);
                int from = 0;
                int to = bytes.length - 1;
                if (range != null && range.startsWith("bytes=")) {
                    String[] ends = range.substring(6).split("-", -1);
                    from = Integer.parseInt(ends[0]);
                    if (!ends[1].isEmpty()) {
                        to = Math.min(to, Integer.parseInt(ends[1]));
                    }
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                }
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                int length = to - from + 1;
                exchange.sendResponseHeaders(range == null ? 200 : 206, length);
                try (OutputStream out = exchange.getResponseBody()) {
                    Thread.sleep(from > 0 ? lag : 0);
                    int half = length > 1 ? length / 2 : length;
                    out.write(bytes, from, half);
                    out.flush();
                    int sent = half;
                    for (; hold && length > 1 && sent < length; sent++) {
                        Thread.sleep(250);
                        out.write(bytes[from + sent]);
                        out.flush();
                    }
                    out.write(bytes, from + sent, length - sent);
                } catch (Exception stopped) {
                    // the app closed the connection (pause, cancel)
                }
            });
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        }

        public void stop() {
            hold = false;
            if (server != null) {
                server.stop(0);
            }
        }
    }
}
