package cn.valnetia.gamemaster.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Insets;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.dialog.PrivacyGuideDialog;
import cn.valnetia.gamemaster.ui.tabmine.FragmentMine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.ReplacementServer;

/**
 * The login page (mine tab's login entry) asks for the account terms when "get code" is tapped with the terms' box
 * unticked (the start dialog's consent is another one); agreeing sends the code. The page holds just the phone row its
 * code binds: no password or code row (those are the password, reset and change-phone pages' form). On a phone with a
 * notch the terms keep their links.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPrivacyGuideTest {

    private static final String PHONE = "13800000005";
    private static final String NOTCH_PHONE = "13800000006";

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void getCodeWithTermsUntickedAsksThenSends() throws Exception {
        Activity page = openLoginPage();
        assertNull(page.findViewById(R.id.layout_password));
        assertNull(page.findViewById(R.id.group_verifycode));

        ((EditText) page.findViewById(R.id.edit_phone_number)).setText(PHONE);
        page.findViewById(R.id.text_button).performClick();
        StartApp.idle(300);
        Dialog guide = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivacyGuideDialog && d.isShowing())
                .findFirst().orElse(null);
        assertTrue(ShadowDialog.getShownDialogs().toString(), guide != null);
        assertNull(ReplacementServer.smsCode(PHONE));

        guide.findViewById(R.id.go).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(PHONE) != null);
    }

    @Test
    public void termsKeepTheirLinksOnAPhoneWithANotch() throws Exception {
        Activity page = openLoginPage();
        ViewRootImpl window = page.getWindow().getDecorView().getViewRootImpl();
        InsetsState notch = new InsetsState(window.getInsetsController().getState(), true);
        notch.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(500, 0, 580, 80), null, null));
        window.getInsetsController().onStateChanged(notch);
        ((EditText) page.findViewById(R.id.edit_phone_number)).setText(NOTCH_PHONE);
        page.findViewById(R.id.privacy_checkbox).performClick();
        page.findViewById(R.id.text_button).performClick();
        StartApp.waitUntil(() -> ReplacementServer.smsCode(NOTCH_PHONE) != null);
        // back from the code page to the login page, now laid out under the notch
        page.onBackPressed();
        StartApp.idle(300);
        TextView terms = page.findViewById(R.id.text_privacy_statement);
        assertEquals(2, SpannableString.valueOf(terms.getText()).getSpans(0, terms.length(), ClickableSpan.class).length);
    }

    /** From the start: the mine tab's login entry; returns the login page. */
    private static Activity openLoginPage() throws Exception {
        File state = new File("target/server-state-privacy-guide-test");
        new File(state, "state.json").delete();
        StartApp.startServer(state);
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        int mine = 0;
        while (!(adapter.getItem(mine) instanceof FragmentMine)) {
            mine++;
        }
        tabs.performItemClick(tabs.getChildAt(mine), mine, mine);
        StartApp.idle(500);
        adapter.getItem(mine).getView().findViewById(R.id.login_click_area).performClick();
        return StartApp.launch(shadowOf(main).getNextStartedActivity(), "cn.valnetia.gamemaster.ui.ActivityUserAccount");
    }
}
