package cn.valnetia.gamemaster.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.data.KeyedMessage;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * A first start: the events sent while the privacy statement waits are kept, and once the user agrees the
 * analytics start in the same session and receive them with their parameters; an event of the app's own reaches
 * the report server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstSessionStatisticTest {

    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    @Test
    public void eventsReachAnalyticsAfterPrivacyConsent() throws Exception {
        StartApp.startServer(new File("target/server-state-statistic"));
        Activity screen = StartApp.launch(StartApp.launcherIntent(), "cn.valnetia.gamemaster.ui.ActivityMain");

        // sent by the privacy dialog before any analytics were started
        StartApp.waitUntil(() -> MobclickAgent.getRecorded().stream()
                .anyMatch(line -> line.startsWith("event agreement_popup {") && line.contains("agreement_popup=yes")));
        StartApp.waitUntil(() -> SensorsDataAPI.sharedInstance().getEvents().stream()
                .anyMatch(event -> "$AppInstall".equals(event.optString("event"))));
        // the VIP tab reports its page to the app's own report server
        GridView tabs = screen.findViewById(R.id.main_tab_grid);
        for (int tab = 0; tab < tabs.getCount(); tab++) {
            tabs.performItemClick(tabs.getChildAt(tab), tab, tab);
        }
        StartApp.waitUntil(() -> server.ReplacementServer.appEvents().stream()
                .anyMatch(event -> event.contains("\"event\":\"vipPageIn\"") && event.contains("\"nativeType\":\"androidGm\"")));
    }

    @Test
    public void waitingEventWithSemicolonIsReadBack() throws Exception {
        File file = new File("target/umeng-waiting-semicolon");
        file.delete();
        UmengEventReporter.saveWaitingData(file, UmengEventReporter.buildEventPayload("share_result", "qq;ok", null));
        UmengEventReporter.saveWaitingData(file, UmengEventReporter.buildEventPayload("tab_click", "vip", null));
        List<KeyedMessage> records = UmengEventReporter.readRecords(file);
        assertEquals(2, records.size());
        assertEquals("qq;ok", records.get(0).getValue());
        assertEquals("tab_click", records.get(1).getKey());
    }
}
