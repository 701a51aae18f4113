/*
 * Walks one account session through the app against the replacement server: open the mine tab, log
 * in with a phone number and the SMS code read back from the server, check the name shown, rename
 * through the user centre, then log out in settings. Order matters, since each page is launched
 * from the intent the previous one started and the login state carries through. openMineTab finds
 * the tab by fragment type, next asserts and launches the next started page, and typeCode fills
 * the code cells one digit each.
 */
package cn.valnetia.gamemaster.ui.tabmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.ReplacementServer;

/** From the start: the mine tab's login entry, phone and SMS code, the profile shown, nickname, settings, logout. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";
    private static final String PHONE = "13800000002";

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void logInFromMineTabThenRenameAndLogOut() throws Exception {
        File state = new File("target/server-state-mine-test");
        // Deleting the state file keeps the server from loading state left by an earlier run.
        new File(state, "state.json").delete();
        // AppMain came up before the server: point the account settings at it.
        StartApp.startServer(state);
        Activity main = StartApp.launch(StartApp.launcherIntent(), MAIN);
        View mine = openMineTab(main);
        // the logged-out header's free-trial line says what logging in gives
        TextView trialHint = mine.findViewById(R.id.textview_login_free_vip_hint);
        assertTrue(trialHint.isShown() && trialHint.getText().length() > 0);
        mine.findViewById(R.id.login_click_area).performClick();
        Activity account = next(main, "cn.valnetia.gamemaster.ui.ActivityUserAccount");
        ((EditText) account.findViewById(R.id.edit_phone_number)).setText(PHONE);
        // The privacy box is ticked before the request button is clicked.
        account.findViewById(R.id.privacy_checkbox).performClick();
        account.findViewById(R.id.text_button).performClick();
        StartApp.idle(300);
        // Polls the server until it has recorded a code for the phone; the later idle gives the
        // code page time to show before the digits are typed.
        StartApp.waitUntil(() -> ReplacementServer.smsCode(PHONE) != null);
        StartApp.idle(500);
        typeCode(account.findViewById(R.id.verify_code_edittext), ReplacementServer.smsCode(PHONE));
        StartApp.waitUntil(AccountManager::isLoggedIn);
        assertEquals(PHONE, AccountManager.getInstance().getLocalUserInfo().getPhoneNumber());
        // The page closes itself once the engine's accel auth has answered.
        StartApp.waitUntil(account::isFinishing);
        StartApp.idle(500);
        // The tab's header must show the same display name AccountManager holds for the logged-in
        // user.
        assertEquals(AccountManager.getInstance().getLocalUserInfo().getDisplayName(),
                ((TextView) mine.findViewById(R.id.text_user)).getText().toString());

        // The profile header's personal centre: the nickname item, a new nickname saved on the server.
        mine.findViewById(R.id.login_click_area).performClick();
        // Logged in, the same click area that opened the login page now opens the user centre.
        Activity center = next(main, "cn.valnetia.gamemaster.ui.ActivityUserCenter");
        center.findViewById(R.id.layout_user_center_nickname).performClick();
        Activity rename = next(center, "cn.valnetia.gamemaster.ui.ActivitySetNickName");
        ((EditText) rename.findViewById(R.id.nickname_input)).setText("Tester");
        rename.findViewById(R.id.save_nickname).performClick();
        // Waits for the nickname override to become the new name.
        StartApp.waitUntil(() -> "Tester".equals(LocalUserInfo.getOverrideNickName()));

        // Settings from the mine tab's entry, then log out there.
        mine.findViewById(R.id.mine_settings).performClick();
        Activity settings = next(main, "cn.valnetia.gamemaster.ui.ActivityMore");
        settings.findViewById(R.id.button_logout).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).rootView.findViewById(R.id.button_confirm).performClick();
        StartApp.waitUntil(() -> !AccountManager.isLoggedIn());
    }

    /**
     * Finds the pager item that is a FragmentMine, clicks the tab grid child at that same index,
     * idles half a second and returns the fragment's view; with no such item it fails with an
     * AssertionError.
     */
    private static View openMineTab(Activity main) throws InterruptedException {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FragmentMine) {
                tabs.performItemClick(tabs.getChildAt(i), i, i);
                StartApp.idle(500);
                return adapter.getItem(i).getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    /**
     * Takes and removes the next started intent from the shadow, fails if there is none or it
     * names another class, and launches the page from it.
     */
    private static Activity next(Activity from, String className) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(className, intent.getComponent().getClassName());
        return StartApp.launch(intent, className);
    }

    /** One digit per cell (each cell an edit box in a frame), as the user types them. */
    private static void typeCode(ViewGroup cells, String code) {
        // Each cell is a frame whose first child is an edit box; for code "4821", cell 0 gets "4",
        // cell 1 gets "8", and so on.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) ((ViewGroup) cells.getChildAt(i)).getChildAt(0)).setText(code.substring(i, i + 1));
        }
    }
}
