package cn.valnetia.gamemaster.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.space.view.ActivitySpaceGames;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.common.data.ServerAddress;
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
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** The space tab: a space game from the server is downloaded and installed into the sandbox. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";

    @Before
    public void startServer() throws Exception {
        // a phone with 4 GB of memory (the space games name a minimum)
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        installPhoneApp("com.example.notes", "Notes");
        // the system creates the manifest's content providers when the app's process starts
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // online over Wi-Fi (Robolectric's default network has no internet capability)
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        String baseUrl = StartApp.startServer(new File("target/server-state-space-test"));
        AccountApi.setConfig(ServerAddress.parse(baseUrl));
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void spaceGameDownloadsAndInstallsIntoTheSandbox() throws Exception {
        logIn("13800000031");
        Activity main = StartApp.launch(StartApp.launcherIntent(), MAIN);
        View item = openSpaceGames(main);
        assertEquals("深海探险", ((TextView) item.findViewById(R.id.space_game_name)).getText().toString());
        item.findViewById(R.id.space_state_container).performClick();
        // the download disclaimer: download
        ShadowDialog.getLatestDialog().findViewById(R.id.download_btn).performClick();
        waitUntil(() -> SandboxCore.get().isInstalled("com.example.deepdive", 0));
        idle(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.action_button_acc), ((TextView) item.findViewById(R.id.space_state_tv)).getText().toString());

        // back on the space tab the installed game is listed, ready to accelerate
        View installed = firstItem(main.findViewById(R.id.space_game_list));
        assertEquals(main.getString(R.string.action_button_acc), ((TextView) installed.findViewById(R.id.space_state_tv)).getText().toString());
    }

    @Test
    public void gameInstalledOnThePhoneImportsIntoTheSandbox() throws Exception {
        installPhoneApp("com.example.deepdive", "深海探险");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Activity main = StartApp.launch(StartApp.launcherIntent(), MAIN);
        View item = openSpaceGames(main);
        TextView state = item.findViewById(R.id.space_state_tv);
        assertEquals(main.getString(R.string.action_button_importable), state.getText().toString());
        item.findViewById(R.id.space_state_container).performClick();
        waitUntil(() -> SandboxCore.get().isInstalled("com.example.deepdive", 0));
        idle(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.action_button_acc), state.getText().toString());
    }

    /** The space tab, then "add game": the first game of the all-space-games list. */
    private static View openSpaceGames(Activity main) throws Exception {
        TextView spaceTitle = main.findViewById(R.id.space_title);
        waitUntil(spaceTitle::isShown);
        spaceTitle.performClick();
        idle(Duration.ofMillis(500));
        assertTrue(main.findViewById(R.id.space_page).isShown());
        main.findViewById(R.id.space_main_add_game).performClick();
        Activity games = Robolectric.buildActivity(ActivitySpaceGames.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = games.findViewById(R.id.space_game_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return firstItem(list);
    }

    private static View firstItem(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    /** An app installed on the phone, shown in the launcher. */
    private static int nextUid = 10123;

    private static void installPhoneApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = nextUid++;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".MainActivity";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        launcher.nonLocalizedLabel = label;
        packageManager.addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** The SMS login page: phone, "get code", the code the server sent, submit. */
    private static void logIn(String phone) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)
                .putExtra("extra_start_mode", 7);
        Activity page = Robolectric.buildActivity(ActivityUserAccount.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.edit_phone_number)).setText(phone);
        page.findViewById(R.id.text_button_get_verifycode).performClick();
        waitUntil(() -> ReplacementServer.smsCode(phone) != null);
        ((EditText) page.findViewById(R.id.edit_verify_code)).setText(ReplacementServer.smsCode(phone));
        page.findViewById(R.id.text_button).performClick();
        waitUntil(AccountManager::isLoggedIn);
        page.finish();
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 20 s). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(Duration duration) throws InterruptedException {
        Thread.sleep(duration.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
