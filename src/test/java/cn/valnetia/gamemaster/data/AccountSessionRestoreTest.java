/*
 * Logs in against a server, then imitates a new process by clearing AccountManager's loaded flag
 * and cached fields through reflection. It checks that the access token, phone number, portrait
 * and nickname come back from what was saved, and that a restart after logout leaves no one logged
 * in. Each test uses its own server state directory, and an @After method stops the server.
 */
package cn.valnetia.gamemaster.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.valnetia.gamemaster.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import server.ReplacementServer;

/**
 * The session a login saved is restored when the app starts anew (the account's in-memory state dropped); after a
 * logout nothing is restored.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionRestoreTest {

    /**
     * One phone number serves all three tests; the separate state directories keep their server
     * data apart.
     */
    private static final String PHONE = "13800000011";

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void sessionIsRestoredAfterARestartUntilLogout() throws Exception {
        logInAfterAFreshStart("target/server-state-session-test");
        // Captured before the restart, so the restored session can be matched against it.
        String accessToken = AccountManager.getInstance().getUserSession().getAccessToken();

        restart();
        assertTrue(AccountManager.isLoggedIn());
        assertEquals(accessToken, AccountManager.getInstance().getUserSession().getAccessToken());
        assertEquals(PHONE, AccountManager.getInstance().getLocalUserInfo().getPhoneNumber());

        // Logout comes before the second restart, so that restart must find no saved session.
        AccountManager.logout(AccountManager.LogoutReason.USER_CLICK_EXIT);
        restart();
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void portraitIsRestoredAfterARestart() throws Exception {
        logInAfterAFreshStart("target/server-state-session-portrait");
        // As the portrait request stores the server's answer.
        AccountManager.getInstance().setUserPortrait(new UserPortraitInfo("coupon_new_user", "New user coupon",
                new java.util.ArrayList<>()));

        restart();
        assertTrue(AccountManager.isLoggedIn());
        assertEquals("coupon_new_user", AccountManager.getInstance().getUserPortraitInfo().getPortraitName());
        assertEquals("New user coupon", AccountManager.getInstance().getUserPortraitInfo().getPortraitDescription());
        AccountManager.logout(AccountManager.LogoutReason.USER_CLICK_EXIT);
    }

    @Test
    public void nickNameIsRestoredAfterARestart() throws Exception {
        // A user who has also set a name in the app.
        StartApp.startServerForUser(new File("target/server-state-session-nickname"), PHONE,
                "\"nickName\":\"Lin\",\"appNickName\":\"Gamer\"");
        StartApp.logIn(PHONE);

        restart();
        // The server gave both nickName "Lin" and appNickName "Gamer"; the restored name must be
        // "Lin".
        assertEquals("Lin", AccountManager.getInstance().getLocalUserInfo().getNickName());
        AccountManager.logout(AccountManager.LogoutReason.USER_CLICK_EXIT);
    }

    private static void logInAfterAFreshStart(String stateDir) throws Exception {
        File state = new File(stateDir);
        // Removes any state file from an earlier run before the server starts on that directory.
        new File(state, "state.json").delete();
        StartApp.startServer(state);
        StartApp.logIn(PHONE);
    }

    /** What a new process has: an AccountManager that has not loaded the saved account yet. */
    private static void restart() throws Exception {
        AccountManager manager = AccountManager.getInstance();
        // If a field is renamed, getDeclaredField throws NoSuchFieldException and the test fails.
        for (String name : new String[]{"loaded", "session", "userInfo", "userLevel", "userPortraitInfo"}) {
            Field field = AccountManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // loaded is a primitive boolean, so it takes false; the others take null, and the
            // getters then have only the saved account to go on.
            field.set(manager, field.getType() == boolean.class ? (Object) false : null);
        }
    }
}
