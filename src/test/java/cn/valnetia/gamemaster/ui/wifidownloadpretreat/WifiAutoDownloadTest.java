package cn.valnetia.gamemaster.ui.wifidownloadpretreat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import com.dalvolin.common.AppCacheDir;
import com.liulishuo.okdownload.OkDownloadProvider;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.download.DownloadControlTest;

/**
 * Wi-Fi auto download: a game the user reserved is not fetched while the phone is on mobile data; when Wi-Fi
 * connects, the main screen downloads it (after the download disclaimer) from a host that serves ranges and installs
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAutoDownloadTest {

    private final DownloadControlTest.SlowHost files = new DownloadControlTest.SlowHost();

    @After
    public void stop() {
        files.stop();
        StartApp.logOutAndStop();
    }

    @Test
    public void reservedGameDownloadsWhenWifiConnects() throws Exception {
        // the system's part: the provider the manifest declares for okdownload
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // the user let the app install apps and use the storage earlier
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the user reserved Pixel Maze (uid 1004), which is out now
        StartApp.startServerForUser(new File("target/server-state-wifidownload"), "13800001031", "\"gameSubscribes\":[\"1004\"]");
        // the game's package comes from a host that serves ranges, its second link a second behind the first (okdownload
        // 1.0.7 can leave a block's thread parked for good when two blocks end at the same instant)
        files.hold = false;
        files.lag = 1000;
        String url = files.start(Files.readAllBytes(new File("stubs/server/data/files/pixelmaze.apk").toPath()));
        String games = new String(Files.readAllBytes(new File("stubs/server/data/games.json").toPath()), StandardCharsets.UTF_8);
        server.ReplacementServer.overrideData("games.json", games.replace("${baseUrl}/files/pixelmaze.apk", url));
        server.ReplacementServer.overrideData("portal/configs/h5Game.json", "{\"android_download_control\": \"1\", "
                + "\"invisible_channel\": \"g_gray\", \"subscribe_game_download_channel\": \"g_gray\"}");
        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        StartApp.logInToMain("13800001031");
        // the phone moves to Wi-Fi once the app has the game list and the channel's config (as a user a while later)
        StartApp.waitUntil(() -> cn.valnetia.gamemaster.data.DisplayGameListManager.getInstance().hasDownloadableGameByUniqueId("1004")
                && cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig.isSubscribeGameDownloadChannel());
        StartApp.idle(1000);
        assertFalse(disclaimerShown());

        setNetwork(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        StartApp.waitUntil(WifiAutoDownloadTest::disclaimerShown);
        ShadowDialog.getLatestDialog().findViewById(R.id.download_btn).performClick();

        // the APK comes from the server and is handed to the system's installer
        Intent[] started = new Intent[1];
        StartApp.waitUntil(() -> {
            for (Intent next; started[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started[0] = "application/vnd.android.package-archive".equals(next.getType()) ? next : null;
            }
            return started[0] != null;
        });
        Intent install = started[0];
        Path apk;
        try (Stream<Path> files = Files.walk(AppCacheDir.getDir().toPath())) {
            apk = files.filter(file -> file.endsWith(install.getData().getLastPathSegment())).findFirst().get();
        }
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/pixelmaze.apk").toPath()), Files.readAllBytes(apk));
    }

    private static boolean disclaimerShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.download_btn) != null;
    }

    /** The phone's network becomes the given kind, and the system tells the app's network callbacks. */
    static void setNetwork(int type, int transport) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Network network = cm.getActiveNetwork();
        shadowOf(cm).setNetworkCapabilities(network, caps);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, caps);
        }
    }
}
