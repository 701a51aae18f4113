package cn.valnetia.gamemaster.ui.tabmine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The mine tab: its pull-to-refresh layout holds the page (the user card and the rows), so the page
 * shows the rows and not the refresh layout's "content view is empty" notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MinePullRefreshTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void mineTabPageIsInsideItsRefreshLayout() throws Exception {
        StartApp.startServer(new File("target/server-state-mine-refresh"));
        Activity main = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");
        GridView tabs = main.findViewById(R.id.main_tab_grid);
        tabs.performItemClick(tabs.getChildAt(3), 3, 3);
        StartApp.idle(500);
        View refresh = StartApp.waitForShown(main.getWindow().getDecorView(), R.id.swipeRefresher);
        View userInfo = refresh.findViewById(R.id.view_user_info);
        assertTrue(userInfo != null && userInfo.isShown());
        assertNull(StartApp.find(refresh, TextView.class,
                "The content view in SmartRefreshLayout is empty. Do you forget to add it in xml layout file?"));
    }
}
