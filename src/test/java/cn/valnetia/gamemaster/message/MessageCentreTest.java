/*
 * Checks the message centre against a local replacement server. The test first marks the
 * Robolectric network as online, then points both the SDK config and the account API at the
 * server's URL. It then opens the centre, waits for the notice list to fill, and taps the first
 * row. The check passes only if the notice page shows that notice's content and the message store
 * now marks it as read.
 */
package cn.valnetia.gamemaster.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.ActivityMessage;
import cn.valnetia.gamemaster.ui.ActivityNotice;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.data.ServerAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The message centre lists the notices the server publishes; a tap opens the notice and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * Stops the replacement server that showsServerNotice starts, so the next test can start its
     * own.
     */
    @After
    public void stopServer() {
        server.ReplacementServer.stop();
    }

    /**
     * Polls up to 200 times. Between checks it advances the main looper by 50 ms of fake time and
     * sleeps 50 ms of real time, so background work gets about ten seconds. The condition is
     * evaluated before each idle, so a condition that is already true costs no wait.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        // Short-circuiting skips the check once i reaches 200, so met keeps the result of the
        // 200th check; the loop also stops as soon as a check returns true.
        for (int i = 0; i < 200 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(met);
    }

    /** The phone is online (Robolectric's default network has no internet capability). */
    static void goOnline() {
        // Without these capabilities the default network reports no internet, and the online check
        // would not pass.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Attaches the new capabilities to the active network itself, which is the network a
        // connectivity check looks up.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void showsServerNotice() throws Exception {
        goOnline();
        // The server keeps its state in target/server-state-test; the same base URL goes to both
        // clients so every request reaches it.
        String baseUrl = server.ReplacementServer.start(new File("target/server-state-test"));
        SdkConfig.setServerBaseUrl(baseUrl);
        AccountApi.setConfig(ServerAddress.parse(baseUrl));
        Application app = RuntimeEnvironment.getApplication();
        // This only records the start intent; the next line builds the activity from that intent
        // and runs it through its lifecycle.
        UiUtils.launchActivity(app, ActivityMessage.class);
        ActivityMessage centre = Robolectric.buildActivity(ActivityMessage.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = centre.findViewById(R.id.message_list);
        // The adapter may be attached before the fetch finishes, so the wait requires at least one
        // row and not just an adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Builds a fresh row for position 0 from the adapter, since the list may not have laid out
        // any child views yet.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("欢迎", ((TextView) row.findViewById(R.id.text_title)).getText().toString());

        // The click passes position 0 and id 0; it should record a start of the notice activity,
        // which the next line reads back.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(centre).getNextStartedActivity();
        ActivityNotice notice = Robolectric.buildActivity(ActivityNotice.class, opened).setup().get();
        assertEquals("欢迎使用", ((TextView) notice.findViewById(R.id.text_notice_content)).getText().toString());
        // The read flag is looked up by ID in the message store, using the first visible notice,
        // which is the one that was tapped.
        assertTrue(MessageCenter.getInstance().getStore().findById(
                MessageCenter.getInstance().getStore().getVisibleNotices().get(0).id).isRead());
    }
}
