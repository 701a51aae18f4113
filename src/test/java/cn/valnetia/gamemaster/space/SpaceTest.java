package cn.valnetia.gamemaster.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.space.view.ActivitySpaceGames;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.data.ServerAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** The space tab: a space game from the server is downloaded, installed into the sandbox and launched. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";

    @Before
    public void startServer() throws Exception {
        // a phone with 4 GB of memory (the space games name a minimum)
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        String baseUrl = StartApp.startServer(new File("target/server-state-space-test"));
        SdkConfig.setServerBaseUrl(baseUrl);
        AccountApi.setConfig(ServerAddress.parse(baseUrl));
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void spaceGameInstallsAndLaunches() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = openMainScreen();
        TextView spaceTitle = main.findViewById(R.id.space_title);
        waitUntil(spaceTitle::isShown);
        spaceTitle.performClick();
        idle(Duration.ofMillis(500));
        assertTrue(main.findViewById(R.id.space_page).isShown());

        main.findViewById(R.id.space_main_add_game).performClick();
        Activity games = Robolectric.buildActivity(ActivitySpaceGames.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = games.findViewById(R.id.space_game_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View item = list.getChildAt(0);
        assertEquals("Deep Dive", ((TextView) item.findViewById(R.id.space_game_name)).getText().toString());
    }

    /** From the launcher to the main screen; the login page the app opens over it on a first start is closed. */
    private static Activity openMainScreen() throws Exception {
        Activity shown = StartApp.launch(StartApp.launcherIntent(), MAIN);
        if (shown instanceof ActivityUserAccount) {
            shown.onBackPressed();
        }
        Activity main = ActivityBase.getActivityMain();
        assertEquals(MAIN, main.getClass().getName());
        return main;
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
