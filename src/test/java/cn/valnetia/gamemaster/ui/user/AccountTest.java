package cn.valnetia.gamemaster.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.net.http.TokenRefresher;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.ui.ActivitySetNickName;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;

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

/**
 * Account jobs against the replacement server: SMS-code login (and a wrong code refused), logout, token refresh,
 * nickname, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "13800000001";
    private static final String NEW_PHONE = "13800000003";

    @Before
    public void startServer() throws Exception {
        File stateDir = new File("target/server-state-account-test");
        deleteTree(stateDir);
        String baseUrl = ReplacementServer.start(stateDir);
        SdkConfig.setServerBaseUrl(baseUrl);
        AccountApi.setConfig(ServerAddress.parse(baseUrl));
    }

    @After
    public void stopServer() {
        AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);
        ReplacementServer.stop();
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        logIn(true);
        assertTrue(AccountManager.isLoggedIn());
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        assertNotNull(userInfo);
        assertEquals(PHONE, userInfo.getPhoneNumber());
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        Activity register = accountPage(1);
        ((EditText) register.findViewById(R.id.edit_phone_number)).setText(NEW_PHONE);
        ((EditText) register.findViewById(R.id.edit_password)).setText("secret123");
        register.findViewById(R.id.text_button_get_verifycode).performClick();
        waitUntil(() -> ReplacementServer.smsCode(NEW_PHONE) != null);
        ((EditText) register.findViewById(R.id.edit_verify_code)).setText(ReplacementServer.smsCode(NEW_PHONE));
        register.findViewById(R.id.text_button).performClick();
        waitUntil(AccountManager::isLoggedIn);
        assertEquals(NEW_PHONE, AccountManager.getInstance().getLocalUserInfo().getPhoneNumber());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        logIn(false);
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        logIn(true);
        Activity more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        ActivityUserSetting.fetchUserInfo(more, AccountManager.LogoutReason.USER_CLICK_EXIT, true, true);
        waitUntil(() -> !AccountManager.isLoggedIn());
    }

    @Test
    public void nicknameIsSaved() throws Exception {
        logIn(true);
        ActivitySetNickName page = Robolectric.buildActivity(ActivitySetNickName.class).setup().get();
        ((EditText) page.findViewById(R.id.nickname_input)).setText("Tester");
        page.findViewById(R.id.save_nickname).performClick();
        waitUntil(() -> "Tester".equals(LocalUserInfo.getOverrideNickName()));
    }

    @Test
    public void tokenRefreshRenewsTheSession() throws Exception {
        logIn(true);
        String accessToken = AccountManager.getInstance().getUserSession().getAccessToken();
        TokenRefresher.update(null);
        waitUntil(() -> AccountManager.isLoggedIn()
                && !accessToken.equals(AccountManager.getInstance().getUserSession().getAccessToken()));
    }

    @Test
    public void settingsShowTheAccountEntry() {
        Activity more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        assertTrue(more.findViewById(R.id.user_account_settings_layout).isShown());
        assertFalse(more.findViewById(R.id.button_logout).isShown());
    }

    /** The account page in the given mode, opened as ActivityUserAccount.start opens it. */
    private static Activity accountPage(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)
                .putExtra("extra_start_mode", mode);
        return Robolectric.buildActivity(ActivityUserAccount.class, intent).setup().get();
    }

    /** Message login page (mode 7): phone, "get code", the code the server sent (or a wrong one), submit. */
    private void logIn(boolean rightCode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)
                .putExtra("extra_start_mode", 7);
        Activity page = Robolectric.buildActivity(ActivityUserAccount.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.edit_phone_number)).setText(PHONE);
        page.findViewById(R.id.text_button_get_verifycode).performClick();
        waitUntil(() -> ReplacementServer.smsCode(PHONE) != null);
        String code = ReplacementServer.smsCode(PHONE);
        ((EditText) page.findViewById(R.id.edit_verify_code)).setText(rightCode ? code : wrong(code));
        ((TextView) page.findViewById(R.id.text_button)).performClick();
        if (rightCode) {
            waitUntil(AccountManager::isLoggedIn);
        } else {
            waitUntil(() -> ReplacementServer.smsCode(PHONE) != null && !AccountManager.isLoggedIn());
            idle(Duration.ofSeconds(2));
        }
    }

    private static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    /** Lets the app's request threads and the main looper run until the condition holds (at most 10 s). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(Duration duration) throws InterruptedException {
        Thread.sleep(duration.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
