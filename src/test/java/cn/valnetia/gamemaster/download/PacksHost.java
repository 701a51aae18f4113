package cn.valnetia.gamemaster.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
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
        StartApp.installApp(GAME, "王城守卫");
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        StartApp.logIn(phone);
        return main;
    }

    /** A file the app put under the game's own data dir (Android/data/<game>/). */
    public static File gameDataFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + GAME + "/" + path);
    }

    /** Whether a toast with this text was shown (the app's own toast layout or a plain one). */
    public static boolean toastShown(String text) {
        return ShadowToast.showedCustomToast(text, R.id.toast_text) || ShadowToast.showedToast(text);
    }
}
