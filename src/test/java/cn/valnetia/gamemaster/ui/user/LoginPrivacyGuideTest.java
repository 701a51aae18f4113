package cn.valnetia.gamemaster.ui.user;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;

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
 * code binds: no password or code row (those are the password, reset and change-phone pages' form).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPrivacyGuideTest {

    private static final String PHONE = "13800000005";

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void getCodeWithTermsUntickedAsksThenSends() throws Exception {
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
        Activity page = StartApp.launch(shadowOf(main).getNextStartedActivity(),
                "cn.valnetia.gamemaster.ui.ActivityUserAccount");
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
}
