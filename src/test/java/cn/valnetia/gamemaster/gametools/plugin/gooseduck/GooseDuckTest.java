package cn.valnetia.gamemaster.gametools.plugin.gooseduck;

import static cn.valnetia.gamemaster.gametools.ToolsHost.floating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.valnetia.gamemaster.bean.portal.sundry.GooseGooseDuckConfig;
import cn.valnetia.gamemaster.data.VipPlaceholder;
import cn.valnetia.gamemaster.gametools.ToolsHost;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.view.GooseDuckLocationFloatView;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.view.GooseDuckWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

/**
 * The goose-duck role marker switched on by a VIP user as its home row does: the widget floats; the first tap
 * in the game (landscape) starts the placing of the two location pins.
 */
@RunWith(RobolectricTestRunner.class)
public class GooseDuckTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void widgetStartsLocationStep() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        ShadowSettings.setCanDrawOverlays(true);
        // The home row's open button switches it on once its member check passes.
        assertTrue(VipPlaceholder.getInstance().isSwitchAllowed());
        GooseDuckWindowManager.getInstance().setEnabled(main.getApplicationContext(), true);
        assertEquals(1, floating(GooseDuckWidget.class).size());

        RuntimeEnvironment.setQualifiers("+land");
        ToolsHost.tap(floating(GooseDuckWidget.class).get(0));
        assertEquals(2, floating(GooseDuckLocationFloatView.class).size());
    }

    @Test
    public void roleListsReadPastOtherAndEmptyKeys() {
        // the sundry config's goose_duck_mark, with a key the marker does not use and a role group left empty
        GooseGooseDuckConfig config = new GooseGooseDuckConfig();
        config.parse("{\"duck\":\"Cannibal,Morphling\",\"version\":\"2\",\"neutral\":\"\","
                + "\"goose\":\"Sheriff,Medium\"}");
        assertTrue(config.isDownLoadDataSuccess());
        assertEquals(Arrays.asList("Cannibal", "Morphling"), config.getDuck());
        assertEquals(Arrays.asList("Sheriff", "Medium"), config.getGoose());
        assertTrue(config.getNeutral().isEmpty());
    }

    @Test
    public void draggedWidgetReopensAtTheEdgeItSnappedTo() throws Exception {
        Activity main = ToolsHost.startToHomeAsVip();
        ShadowSettings.setCanDrawOverlays(true);
        GooseDuckWindowManager.getInstance().setEnabled(main.getApplicationContext(), true);
        GooseDuckWidget widget = floating(GooseDuckWidget.class).get(0);

        // dragged to mid-screen and let go: it snaps to the left edge
        long now = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 300, 0));
        ToolsHost.idle(1000);

        GooseDuckWindowManager.getInstance().setEnabled(main.getApplicationContext(), false);
        GooseDuckWindowManager.getInstance().setEnabled(main.getApplicationContext(), true);
        WindowManager.LayoutParams reopened =
                (WindowManager.LayoutParams) floating(GooseDuckWidget.class).get(0).getLayoutParams();
        assertTrue("x " + reopened.x, reopened.x <= 0);
        assertEquals(290, reopened.y);
        GooseDuckWindowManager.getInstance().setEnabled(main.getApplicationContext(), false);
    }
}
