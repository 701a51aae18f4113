package cn.valnetia.gamemaster.download.chinesization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.PacksHost;

/** The localisation pack is for members: a logged-in user without VIP who asks for it is told so and gets nothing. */
@RunWith(RobolectricTestRunner.class)
public class LocalisationPackRefusedTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void userWithoutVipIsRefused() throws Exception {
        Activity main = PacksHost.start("target/server-state-cn-refused", "13800001202", false);
        View list = main.findViewById(R.id.rv_game_list);
        StartApp.waitForShown(list, R.id.hanhua_btn).performClick();
        // the first time the app offers to start the game as it is; the user asks for the pack instead
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        StartApp.idle(500);

        assertTrue(PacksHost.toastShown(main.getString(R.string.hanhua_not_vip_toast)));
        assertNull(ChineseResManager.getActiveDownloader(PacksHost.GAME));
        assertEquals(GameInfo.RecoverState.DOWNLOAD,
                DisplayGameListManager.getInstance().getGameByPackage(PacksHost.GAME).getGameChineseResStatus());
    }
}
