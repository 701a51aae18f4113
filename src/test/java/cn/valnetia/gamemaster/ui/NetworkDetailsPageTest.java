/*
 * Builds the network detail page under Robolectric and steers its checks through shadowed
 * connectivity, settings and telephony services. The first test starts offline with airplane mode
 * on, then turns airplane mode off and checks again. The shown problem moves from airplane mode to
 * disconnected. The second test feeds delay strings to DelayObserverHub and calls
 * detectDelayProblem under Wi-Fi, a 3G type and a 2G type; useNetwork swaps the transport and data
 * type together.
 */
package cn.valnetia.gamemaster.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.StartApp;
import cn.valnetia.gamemaster.diagnosis.ProblemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import delay.DelayObserverHub;

/** The network detail page: the network is checked and the problem found is shown with its way out. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetailsPageTest {

    @Test
    public void offlinePhoneShowsAirplaneModeThenDisconnect() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No active network info means the phone has no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);

        ActivityDetailsSecondPage page = Robolectric.buildActivity(ActivityDetailsSecondPage.class).setup().get();
        TextView message = page.findViewById(R.id.details2_message_content);
        // currentProblem is set when the page's check finishes, so the test waits on the field
        // before reading the message text.
        StartApp.waitUntil(() -> page.currentProblem == ProblemType.AirplaneMode);
        assertEquals("飞行模式已开启", message.getText().toString());
        // the way out: the airplane mode settings
        assertEquals(View.VISIBLE, page.findViewById(R.id.details2_bottom_layout).getVisibility());
        page.findViewById(R.id.details2_btn_detail).performClick();
        // The detail button's intent carries the airplane mode settings action.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        // airplane mode off, checked again from the page's action text
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        page.findViewById(R.dimen.details2_action_text).performClick();
        // With airplane mode off but still no network, the page finds the disconnect problem and
        // hides the bottom layout.
        StartApp.waitUntil(() -> page.currentProblem == ProblemType.NetworkDisconnect);
        assertEquals("网络未连接", message.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.details2_bottom_layout).getVisibility());
    }

    @Test
    public void delayLevelDependsOnTheNetworkType() throws Exception {
        ActivityDetailsSecondPage page = Robolectric.buildActivity(ActivityDetailsSecondPage.class).setup().get();
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI, 0);
        // On Wi-Fi a 150 ms delay gives BadAffect and 250 ms gives HighDelay.
        DelayObserverHub.getInstance().onDelayResult("Delay=150,Accel=30");
        // Lets the page show the delay, which it formats as "150ms".
        StartApp.idle(100);
        assertEquals("150ms", ((TextView) page.findViewById(R.id.details2_network_delay)).getText().toString());
        assertEquals(ProblemType.BadAffect, page.detectDelayProblem());
        DelayObserverHub.getInstance().onDelayResult("Delay=250,Accel=30");
        assertEquals(ProblemType.HighDelay, page.detectDelayProblem());
        // 3G tolerates up to 300 ms, 2G always counts as high (the generation is read with the phone-state permission)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        useNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, TelephonyManager.NETWORK_TYPE_UMTS);
        // The last result is still 250 ms: under UMTS this is BadAffect rather than HighDelay, and
        // 60 ms then gives Normal.
        assertEquals(ProblemType.BadAffect, page.detectDelayProblem());
        DelayObserverHub.getInstance().onDelayResult("Delay=60,Accel=30");
        assertEquals(ProblemType.Normal, page.detectDelayProblem());
        useNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, TelephonyManager.NETWORK_TYPE_EDGE);
        // Under EDGE the same 60 ms counts as HighDelay.
        assertEquals(ProblemType.HighDelay, page.detectDelayProblem());
        // no delay while the network is down
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI, 0);
        DelayObserverHub.getInstance().onDelayResult("Delay=0,Accel=0");
        // A delay of 0 gives NoDelay whatever the network type.
        assertEquals(ProblemType.NoDelay, page.detectDelayProblem());
    }

    private static void useNetwork(int transport, int dataNetworkType) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        // The capabilities replace those of the current active network, which the page reads when
        // it checks the type.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(dataNetworkType);
    }
}
