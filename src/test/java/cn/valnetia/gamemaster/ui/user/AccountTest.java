/*
 * Drives the app's account flows under Robolectric against a local replacement server that keeps
 * its records in STATE_DIR. Each test starts from a wiped state directory and a freshly launched
 * main screen. It acts through real activities by filling EditTexts and clicking buttons, then
 * polls AccountManager or the server's recorded SMS codes instead of sleeping a fixed time where
 * it can. Codes are read back through ReplacementServer.smsCode only after a "get code" click has
 * made the server issue one. Private helpers open account pages by mode, walk the settings screens
 * and try password logins, each returning the page it opened.
 */
package cn.valnetia.gamemaster.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.net.http.TokenRefresher;
import cn.valnetia.gamemaster.settings.ActivityUserSetting;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.ui.ActivitySetNickName;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityUserCenter;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ReplacementServer;

/**
 * Account jobs against the replacement server: SMS-code login (and a wrong code refused), register, logout, token
 * refresh, nickname, settings, set/reset password and password login, change of the bound phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "13800000001";
    private static final String NEW_PHONE = "13800000003";
    /**
     * Per-class state directory passed to the server; the avatar test reads state.json and the
     * uploads folder from it to check what the server stored.
     */
    private static final File STATE_DIR = new File("target/server-state-account-test");

    /**
     * Address the server answers on; only the login-elsewhere test uses it, to send requests as a
     * second device.
     */
    private String baseUrl;
    /**
     * Kept so the login-elsewhere test can resume it and reach its tab grid and pager.
     */
    private Activity main;

    @Before
    public void startServer() throws Exception {
        // Wiping first stops an account registered or a password set in an earlier test from
        // carrying over; deleteTree also copes with a directory that does not exist yet.
        deleteTree(STATE_DIR);
        baseUrl = StartApp.startServer(STATE_DIR);
        main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
    }

    @After
    public void stopServer() {
        // AccountManager's session is static and outlives the test instance, so it is ended here
        // before the server goes away.
        AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);
        ReplacementServer.stop();
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        StartApp.logIn(PHONE);
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        assertNotNull(userInfo);
        assertEquals(PHONE, userInfo.getPhoneNumber());
        // the main screen asks for the new session's tasks
        StartApp.waitUntil(() -> !UserTaskManager.getInstance().getAllTasks().isEmpty());
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        Activity register = accountPage(1);
        ((EditText) register.findViewById(R.id.edit_phone_number)).setText(NEW_PHONE);
        ((EditText) register.findViewById(R.id.edit_password)).setText("secret123");
        // The click makes the server issue a code for NEW_PHONE; the wait below polls for it, so
        // the code field is never filled with null.
        register.findViewById(R.id.text_button_get_verifycode).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(NEW_PHONE) != null);
        ((EditText) register.findViewById(R.id.edit_verify_code)).setText(ReplacementServer.smsCode(NEW_PHONE));
        register.findViewById(R.id.text_button).performClick();
        // Registration answers asynchronously, so the phone check waits until a session exists.
        StartApp.waitUntil(AccountManager::isLoggedIn);
        assertEquals(NEW_PHONE, AccountManager.getInstance().getLocalUserInfo().getPhoneNumber());
    }

    /** A registered account logs in later by the password it registered with. */
    @Test
    public void registeredPasswordLogsIn() throws Exception {
        // Runs the register test as setup, so NEW_PHONE exists with password "secret123" and is
        // logged in until the logout below.
        registerCreatesTheAccountAndLogsIn();
        AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);
        assertTrue(passwordLogIn(NEW_PHONE, "secret123"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Activity page = accountPage(7);
        ((EditText) page.findViewById(R.id.edit_phone_number)).setText(PHONE);
        page.findViewById(R.id.text_button_get_verifycode).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(PHONE) != null);
        ((EditText) page.findViewById(R.id.edit_verify_code)).setText(
                ReplacementServer.smsCode(PHONE).equals("0000") ? "1111" : "0000");
        // The entered code always differs from the issued one: "1111" if the server issued "0000",
        // otherwise "0000".
        page.findViewById(R.id.text_button).performClick();
        // A refusal changes no state that could be polled, so the test idles a fixed time before
        // checking that no session appeared.
        StartApp.idle(2000);
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        StartApp.logIn(PHONE);
        Activity more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        // Logs out through the settings path with reason USER_CLICK_EXIT; the wait, not the call,
        // decides success.
        ActivityUserSetting.fetchUserInfo(more, AccountManager.LogoutReason.USER_CLICK_EXIT, true, true);
        StartApp.waitUntil(() -> !AccountManager.isLoggedIn());
    }

    @Test
    public void nicknameIsSaved() throws Exception {
        StartApp.logIn(PHONE);
        ActivitySetNickName page = Robolectric.buildActivity(ActivitySetNickName.class).setup().get();
        ((EditText) page.findViewById(R.id.nickname_input)).setText("Tester");
        page.findViewById(R.id.save_nickname).performClick();
        StartApp.waitUntil(() -> "Tester".equals(LocalUserInfo.getOverrideNickName()));
    }

    @Test
    public void tokenRefreshRenewsTheSession() throws Exception {
        StartApp.logIn(PHONE);
        // Captured before the refresh. The wait then needs a different token while still logged
        // in, so a refresh that ends the session times out.
        String accessToken = AccountManager.getInstance().getUserSession().getAccessToken();
        TokenRefresher.update(null);
        StartApp.waitUntil(() -> AccountManager.isLoggedIn()
                && !accessToken.equals(AccountManager.getInstance().getUserSession().getAccessToken()));
    }

    @Test
    public void settingsShowTheAccountEntry() {
        Activity more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        // No one is logged in here, so the account entry is visible and the logout button is not.
        assertTrue(more.findViewById(R.id.user_account_settings_layout).isShown());
        assertFalse(more.findViewById(R.id.button_logout).isShown());
    }

    /**
     * A code-login account sets a password in the account settings, then logs in by it (a wrong one is refused);
     * logged out, it resets the password by phone and code and logs in by the new one.
     */
    @Test
    public void passwordIsSetResetAndLogsIn() throws Exception {
        StartApp.logIn(PHONE);
        Activity setPassword = fromAccountSettings(R.id.item_password);
        setPassword.findViewById(R.id.text_button_get_verifycode).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(PHONE) != null);
        ((EditText) setPassword.findViewById(R.id.edit_verify_code)).setText(ReplacementServer.smsCode(PHONE));
        setPassword.findViewById(R.id.text_button).performClick();
        // After the code is accepted the page shows its second step; newPassword asserts it is
        // visible before typing.
        newPassword(setPassword, "secret123");
        // The page finishing is the only sign the server took the new password.
        StartApp.waitUntil(setPassword::isFinishing);
        // passwordLogIn reports success as "logged in afterwards", so a session still alive here
        // would make any password pass.
        AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);

        // The wrong password goes first: a refusal leaves no session, so the next attempt starts
        // logged out.
        assertFalse(passwordLogIn("wrong-password"));
        assertTrue(passwordLogIn("secret123"));
        AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);

        // The reset page opened in mode 3 is used while logged out, taking phone and code instead
        // of a session.
        Activity reset = accountPage(3);
        ((EditText) reset.findViewById(R.id.edit_phone_number)).setText(PHONE);
        reset.findViewById(R.id.text_button_get_verifycode).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(PHONE) != null);
        ((EditText) reset.findViewById(R.id.edit_verify_code)).setText(ReplacementServer.smsCode(PHONE));
        reset.findViewById(R.id.text_button).performClick();
        newPassword(reset, "another456");
        StartApp.waitUntil(reset::isFinishing);
        // After the reset the old password must fail and the new one succeed, proving the server
        // replaced it.
        assertFalse(passwordLogIn("secret123"));
        assertTrue(passwordLogIn("another456"));
    }

    /** The account settings' phone item: confirm the change, then the current phone's code and the new phone's. */
    @Test
    public void boundPhoneIsChanged() throws Exception {
        StartApp.logIn(PHONE);
        Activity settings = accountSettings();
        // The phone item first shows a CommonDialog; only its confirm button starts the change
        // page read below.
        settings.findViewById(R.id.item_phone_number).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).rootView.findViewById(R.id.button_confirm).performClick();
        Activity change = StartApp.launch(shadowOf(settings).getNextStartedActivity(), ActivityUserAccount.class.getName());
        // The current phone's section and the new phone's section are two views in one activity;
        // both codes are entered before the single submit.
        View current = change.findViewById(R.id.phone_and_password_login);
        View next = change.findViewById(R.id.phone_and_password_step_02);
        current.findViewById(R.id.text_button_get_verifycode).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(PHONE) != null);
        ((EditText) current.findViewById(R.id.edit_verify_code)).setText(ReplacementServer.smsCode(PHONE));
        ((EditText) next.findViewById(R.id.edit_phone_number)).setText(NEW_PHONE);
        next.findViewById(R.id.text_button_get_verifycode).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(NEW_PHONE) != null);
        ((EditText) next.findViewById(R.id.edit_verify_code)).setText(ReplacementServer.smsCode(NEW_PHONE));
        change.findViewById(R.id.text_button).performClick();
        StartApp.waitUntil(change::isFinishing);
        // The local user info must already carry the new number once the page finishes.
        assertEquals(NEW_PHONE, AccountManager.getInstance().getLocalUserInfo().getPhoneNumber());
    }

    /** Deregistration: the account settings' "cancel account" opens the server's cancellation page. */
    @Test
    public void cancelAccountOpensItsPage() throws Exception {
        StartApp.logIn(PHONE);
        Activity settings = accountSettings();
        settings.findViewById(R.id.layout_cancel_account).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        // The message argument shows the URL on failure; the prefix ties the page to the local
        // server, not a remote host.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("http://127.0.0.1:"));
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("page=cancelaccount"));
        // Launching the intent checks ActivityWeb actually starts with that URL.
        StartApp.launch(web, ActivityWeb.class.getName());
    }

    /**
     * The personal centre's avatar: a picture from the album is uploaded (key, upload, review), saved as the user's
     * avatar on the server and shown.
     */
    @Test
    public void avatarIsUploadedAndSaved() throws Exception {
        StartApp.logIn(PHONE);
        Activity center = Robolectric.buildActivity(ActivityUserCenter.class).setup().get();
        center.findViewById(R.id.layout_user_center_avatar).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the choice dialog starts a pick from the album; the next started
        // activity for result is that pick.
        shadowOf(choice).clickOnItem(0);
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // Bytes registered under the URI are what the app reads when it opens the picked picture.
        shadowOf(center.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The override user name being set is taken as the sign that upload and save have
        // finished.
        StartApp.waitUntil(() -> LocalUserInfo.getOverrideUserName() != null);
        String state = new String(Files.readAllBytes(new File(STATE_DIR, "state.json").toPath()), StandardCharsets.UTF_8);
        // The saved avatar's upload path must be recorded in the server's state file, and exactly
        // one uploaded file kept.
        assertTrue(state, state.contains("/upload/10001-"));
        assertEquals(1, new File(STATE_DIR, "uploads").list().length);
    }

    /**
     * The same phone logs in on another device: the next accel auth here (the VIP tab asks for one) is refused, the
     * user is logged out and told so.
     */
    @Test
    public void loginElsewhereEndsThisSession() throws Exception {
        StartApp.logIn(PHONE);
        // The login page is gone: the system brings the main screen back to the front.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> InstrumentationRegistry.getInstrumentation().callActivityOnResume(main));
        // A second device asks for a code for the same phone, then logs in with it; send returns
        // only after the response, so the code already exists.
        send("PUT", baseUrl + "/api/v3/android/verification_codes", "{\"phoneNumber\":\"" + PHONE + "\"}");
        send("POST", baseUrl + "/api/v2/android/sessions?grant_type=short_message",
                "{\"phoneNumber\":\"" + PHONE + "\",\"code\":\"" + ReplacementServer.smsCode(PHONE) + "\"}");

        GridView tabs = main.findViewById(R.id.main_tab_grid);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.main_view_pager)).getAdapter();
        // Clicks each tab whose fragment is a FragmentVip, assuming grid child i matches pager
        // item i.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FragmentVip) {
                tabs.performItemClick(tabs.getChildAt(i), i, i);
            }
        }
        // The VIP tab's auth request is refused, which logs out here; the dialog may appear later,
        // so it is awaited separately.
        StartApp.waitUntil(() -> !AccountManager.isLoggedIn());
        StartApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MainContentDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        // The dialog's main text must be the unauthorized-auth title string.
        assertEquals(main.getString(R.string.dialog_title_auth_unauthorized),
                ((TextView) dialog.rootView.findViewById(R.id.main_content)).getText().toString());
    }

    /**
     * The auth-state gate follows the server's accel auth for each login: the logged-in user (a second account after
     * a switch), in good standing and no VIP without a paid order. (The saved session's restore:
     * data.AccountSessionRestoreTest.)
     */
    @Test
    public void authStateFollowsTheServer() throws Exception {
        StartApp.logIn(PHONE);
        String firstUser = AccountManager.getInstance().getUserId();
        // Waits until the auth gate has fetched the first user's auth, so the switch below starts
        // from a settled state.
        StartApp.waitUntil(() -> firstUser.equals(UserAuthManager.getShortId()));
        AccountManager.logout(AccountManager.LogoutReason.USER_CLICK_EXIT);
        StartApp.logIn(NEW_PHONE);
        String secondUser = AccountManager.getInstance().getUserId();
        assertNotEquals(firstUser, secondUser);
        StartApp.waitUntil(() -> secondUser.equals(UserAuthManager.getShortId()));
        // Status, app state and VIP must match what the server answers for an account without a
        // paid order.
        assertEquals(1, UserAuthManager.getUserStatus());
        assertTrue(UserAuthManager.isAppStatusNormal());
        assertFalse(UserAuthManager.isVipValid());
    }

    /** A request from another device. */
    private static void send(String method, String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request; any status 300 or above fails the test.
        assertTrue(connection.getResponseCode() < 300);
    }

    /** The account page in the given mode, opened as ActivityUserAccount.start opens it. */
    private static Activity accountPage(int mode) {
        // The mode goes in as the "extra_start_mode" extra, as the page reads it when started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserAccount.class)
                .putExtra("extra_start_mode", mode);
        // setup() runs the activity through create, start and resume, so views exist before the
        // test touches them.
        return Robolectric.buildActivity(ActivityUserAccount.class, intent).setup().get();
    }

    /** The account settings, from the settings page's account entry. */
    private static Activity accountSettings() throws Exception {
        Activity more = Robolectric.buildActivity(ActivityMore.class).setup().get();
        more.findViewById(R.id.user_account_settings_layout).performClick();
        // The click only records an intent; StartApp.launch starts that intent as the named
        // activity.
        return StartApp.launch(shadowOf(more).getNextStartedActivity(), ActivityUserSetting.class.getName());
    }

    /** The page that an item of the account settings opens. */
    private static Activity fromAccountSettings(int itemId) throws Exception {
        Activity settings = accountSettings();
        settings.findViewById(itemId).performClick();
        return StartApp.launch(shadowOf(settings).getNextStartedActivity(), ActivityUserAccount.class.getName());
    }

    /** The second step of the password pages: the new password, submitted. */
    private static void newPassword(Activity page, String password) {
        View step = page.findViewById(R.id.layout_step_02);
        // Fails early if the first step was not accepted, instead of typing into a hidden view.
        assertTrue(step.isShown());
        ((EditText) step.findViewById(R.id.edit_password)).setText(password);
        step.findViewById(R.id.text_button).performClick();
    }

    /** The password login page (mode 13): phone and password; true when the user is then logged in. */
    private static boolean passwordLogIn(String password) throws Exception {
        return passwordLogIn(PHONE, password);
    }

    private static boolean passwordLogIn(String phone, String password) throws Exception {
        Activity login = accountPage(13);
        ((EditText) login.findViewById(R.id.edit_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.text_button).performClick();
        // Polls up to 30 times at 100 per round and stops as soon as a session exists; a refusal
        // costs the full wait.
        for (int i = 0; i < 30 && !AccountManager.isLoggedIn(); i++) {
            StartApp.idle(100);
        }
        return AccountManager.isLoggedIn();
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, so recursion stops there;
        // delete's result is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
