/*
 * Launches the app from the launcher intent and checks that it ends on the main activity with the
 * home fragment at the pager's current position. It then taps every cell of the tab grid and
 * checks that the pager moves to the tapped index. The server is started from a state directory
 * first and stopped in a finally block.
 */
package cn.valnetia.gamemaster;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The start path: the launcher (ActivityStart) leads to ActivityMain with the home tab shown; each tab opens on a tap. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String MAIN = "cn.valnetia.gamemaster.ui.ActivityMain";

    @Test
    public void launcherLeadsToMainScreenWithHomeTab() throws Exception {
        StartApp.startServer(new File("target/server-state-test"));
        try {
            Activity screen = StartApp.launch(StartApp.launcherIntent(), MAIN);
            assertEquals(MAIN, screen.getClass().getName());
            ViewPager pager = screen.findViewById(R.id.main_view_pager);
            // FragmentPagerAdapter.getItem builds a fragment for the position rather than
            // returning the one on screen, so only its class name is compared.
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
            assertEquals("cn.valnetia.gamemaster.ui.tabmain.FragmentMain",
                    adapter.getItem(pager.getCurrentItem()).getClass().getName());

            GridView tabs = screen.findViewById(R.id.main_tab_grid);
            // Tabs are tapped from the last index down, so the loop ends back on index 0.
            for (int tab = tabs.getCount() - 1; tab >= 0; tab--) {
                tabs.performItemClick(tabs.getChildAt(tab), tab, tab);
                // Runs the click handling and page change posted to the main looper before the
                // pager is read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(tab, pager.getCurrentItem());
            }
        } finally {
            // Runs even when an assertion fails, so the server does not outlive the test.
            server.ReplacementServer.stop();
        }
    }
}
