package cn.valnetia.gamemaster.gametools.plugin.gooseduck;

import static cn.valnetia.gamemaster.gametools.ToolsHost.floating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
}
