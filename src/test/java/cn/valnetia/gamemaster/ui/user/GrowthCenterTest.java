package cn.valnetia.gamemaster.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


/**
 * The growth centre against the replacement server: a user with 50 growth points taps the growth row of the VIP
 * tab's header and sees the current level with that growth value.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthCenterTest {

    private static final String PHONE = "13800000005";

    private Activity main;

    @Before
    public void startApp() throws Exception {
        // The server's records for this run: the user has 50 growth points.
        StartApp.startServerForUser(new File("target/server-state-growth-test"), PHONE, "\"growth\":50");
        main = StartApp.logInToMain(PHONE);
    }

    @After
    public void stopServer() {
        StartApp.logOutAndStop();
    }

    @Test
    public void growthCenterShowsTheUsersGrowth() throws Exception {
        Activity growth = openGrowthCenter();
        // The level pager's current level card shows the growth value.
        View pager = growth.findViewById(R.id.pager_growth_level);
        waitForRender(growth, () -> showsGrowth(pager, "50"));
    }

    @Test
    public void growthVideoTaskEndsInNoAd() throws Exception {
        Activity growth = openGrowthCenter();
        // The daily tab lists the server's video task; its "go" starts the rewarded video, which is not to be had.
        RecyclerView tasks = growth.findViewById(R.id.task_rv);
        waitForRender(growth, () -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = tasks.getAdapter().createViewHolder(tasks, 0);
        tasks.getAdapter().bindViewHolder(row, 0);
        assertEquals("看视频领成长值", ((TextView) row.itemView.findViewById(R.id.task_title)).getText().toString());
        // The user has let the app read storage and location, as the video ads ask.
        shadowOf(growth.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        row.itemView.findViewById(R.id.task_go).performClick();
        StartApp.waitUntil(() -> growth.getString(R.string.free_vip_center_reward_video_unavailable).equals(StartApp.latestToast()));
    }

    /**
     * The page renders once its three sources have answered or 6 s have passed (a first round that ran out shows the
     * empty page); a round that a slow machine let run out is pulled again, as a user would.
     */
    private static void waitForRender(Activity growth, java.util.function.BooleanSupplier rendered) throws Exception {
        for (int round = 0; round < 3 && !rendered.getAsBoolean(); round++) {
            if (round > 0) {
                ((SmartDalvolinRefreshLayout) growth.findViewById(R.id.swipeRefresher)).autoRefresh();
            }
            for (int i = 0; i < 100 && !rendered.getAsBoolean(); i++) {
                StartApp.idle(100);
            }
        }
        assertTrue(rendered.getAsBoolean());
    }

    /** The VIP tab's growth row opens the growth centre. */
    private Activity openGrowthCenter() throws Exception {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        GridView tabGrid = main.findViewById(R.id.main_tab_grid);
        int vipTab = 0;
        while (!(tabs.getItem(vipTab) instanceof FragmentVip)) {
            vipTab++;
        }
        tabGrid.performItemClick(tabGrid.getChildAt(vipTab), vipTab, vipTab);
        // the VIP tab's answers (and the marketing page it may open over the main screen) come first
        StartApp.idle(3000);
        tabs.getItem(vipTab).getView().findViewById(R.id.view_growth_container).performClick();

        return StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityGrowthCenter.class.getName());
    }

    private static boolean showsGrowth(View view, String value) {
        if (view.getId() == R.id.growth_value && value.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsGrowth(((ViewGroup) view).getChildAt(i), value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
