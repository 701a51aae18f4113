package cn.valnetia.gamemaster.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;

/**
 * The phone of the resource-pack and localisation-pack tests: Castle Guard (version 1, the version its packs are
 * for) installed, 64 GB free, the app allowed all-files access earlier, the app started to its home page and the
 * user logged in.
 */
public final class PacksHost {

    public static final String GAME = "com.example.castleguard";

    private PacksHost() {
    }

    /** Starts the server (with a VIP user of that phone when vip), the app to its home page, and logs the phone in. */
    public static Activity start(String serverDir, String phone, boolean vip) throws Exception {
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16_777_216, 16_777_216, 16_777_216);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        if (vip) {
            StartApp.startServerForUser(new File(serverDir), phone, "\"vipExpiresAt\":" + (System.currentTimeMillis() + 24 * 3600_000L));
        } else {
            StartApp.startServer(new File(serverDir));
        }
        installGame();
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        StartApp.logIn(phone);
        return main;
    }

    /** A file the app put under the game's own data dir (Android/data/<game>/). */
    public static File gameDataFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + GAME + "/" + path);
    }

    /** Waits (at most 15 s) until a view with this id is shown under root, laying root out as a phone screen. */
    public static View waitForShown(View root, int id) throws InterruptedException {
        for (int i = 0; i < 75; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
            StartApp.idle(200);
        }
        throw new AssertionError("not shown: " + root.getResources().getResourceEntryName(id));
    }

    /** Whether a toast with this text was shown (the app's own toast layout or a plain one). */
    public static boolean toastShown(String text) {
        return ShadowToast.showedCustomToast(text, R.id.toast_text) || ShadowToast.showedToast(text);
    }

    private static void installGame() {
        ComponentName launcher = new ComponentName(GAME, GAME + ".MainActivity");
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.versionCode = 1;
        game.versionName = "1.0";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.nonLocalizedLabel = "王城守卫";
        game.applicationInfo.uid = 10102;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(game);
        packages.addActivityIfNotPresent(launcher).applicationInfo = game.applicationInfo;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }
}
