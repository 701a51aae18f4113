package cn.valnetia.gamemaster.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;

import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.data.ServerAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ReplacementServer;

/**
 * The growth centre against the replacement server: a user with 50 growth points taps the growth row of the VIP
 * tab's header and sees the current level with that growth value.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthCenterTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";
    private static final String PHONE = "13800000005";

    private Activity main;

    @Before
    public void startApp() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The server's records for this run: the user has 50 growth points.
        File stateDir = new File("target/server-state-growth-test");
        stateDir.mkdirs();
        Files.write(new File(stateDir, "state.json").toPath(), ("{\"nextUserId\":10002,\"users\":{\"10001\":{\"userId\":\"10001\","
                + "\"phoneNumber\":\"" + PHONE + "\",\"registerTime\":1,\"growth\":50}}}").getBytes(StandardCharsets.UTF_8));
        String baseUrl = StartApp.startServer(stateDir);
        SdkConfig.setServerBaseUrl(baseUrl);
        AccountApi.setConfig(ServerAddress.parse(baseUrl));
        StartApp.logIn(PHONE);
        main = StartApp.launch(StartApp.launcherIntent(), MAIN);
    }

    @After
    public void stopServer() {
        AccountManager.logout(AccountManager.LogoutReason.OTHER_REASON);
        ReplacementServer.stop();
    }

    @Test
    public void growthCenterShowsTheUsersGrowth() throws Exception {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        GridView tabGrid = main.findViewById(R.id.main_tab_grid);
        int vipTab = 0;
        while (!(tabs.getItem(vipTab) instanceof FragmentVip)) {
            vipTab++;
        }
        tabGrid.performItemClick(tabGrid.getChildAt(vipTab), vipTab, vipTab);
        StartApp.idle(1000);
        tabs.getItem(vipTab).getView().findViewById(R.id.view_growth_container).performClick();

        Activity growth = StartApp.launch(shadowOf(main).getNextStartedActivity(), ActivityGrowthCenter.class.getName());
        // The level pager's current level card shows the growth value.
        StartApp.waitUntil(() -> showsGrowth(growth.findViewById(R.id.pager_growth_level), "50"));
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
