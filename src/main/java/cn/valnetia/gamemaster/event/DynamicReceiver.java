/*
 * Listens for connectivity, Wi-Fi state, Wi-Fi hotspot and file-scheme media-mount broadcasts and
 * turns them into network-type events and delayed flushes. register attaches the single shared
 * receiver once and records the current network type. Connectivity broadcasts run checkNetType,
 * which publishes through EventBus only when the type differs from the last one recorded. Wi-Fi
 * state changes run the same check after 5000 ms, and media mounts ask MainThreadHandler to flush
 * in 5000 ms.
 */
package cn.valnetia.gamemaster.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import cn.valnetia.gamemaster.MainThreadHandler;

import com.dalvolin.common.Logger;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetworkMonitor;

public class DynamicReceiver extends BroadcastReceiver {

    private static final String TAG = "DalvolinData";
    private static final DynamicReceiver INSTANCE = new DynamicReceiver();
    /**
     * Stops register from attaching the receiver twice, and nothing in this class clears it.
     */
    private boolean registered;
    private IspTypes.Isp lastNetType;

    public static DynamicReceiver getInstance() {
        return INSTANCE;
    }

    public static void register(Context context) {
        DynamicReceiver dynamicReceiver = INSTANCE;
        if (dynamicReceiver.registered) {
            return;
        }
        dynamicReceiver.registered = true;
        context.registerReceiver(dynamicReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Seeding lastNetType here means a later connectivity broadcast whose type still matches
        // the one at registration sends no event.
        dynamicReceiver.lastNetType = NetworkMonitor.getInstance().getNetType();
        context.registerReceiver(dynamicReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        context.registerReceiver(dynamicReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        IntentFilter sdCardFilter = new IntentFilter();
        sdCardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media-mount intents carry a file URI, and a filter with no data scheme would not match
        // an intent that has data, so without this line the mount action would never arrive.
        sdCardFilter.addDataScheme("file");
        context.registerReceiver(dynamicReceiver, sdCardFilter);
    }

    private void checkNetType() {
        IspTypes.Isp newConnState = NetworkMonitor.getInstance().getNetType();
        if (newConnState == this.lastNetType) {
            return;
        }
        this.lastNetType = newConnState;

        EventBus.getInstance().sendNetworkType(newConnState);
        // Any pending MSG_CHECK_NETWORK is cancelled on every change and is re-armed only when the new
        // type is MOBILE_2G.
        MainThreadHandler.getInstance().removeMessages(MainThreadHandler.MSG_CHECK_NETWORK);
        if (newConnState == IspTypes.Isp.MOBILE_2G) {
            MainThreadHandler.getInstance().sendEmptyMessageDelayed(MainThreadHandler.MSG_CHECK_NETWORK, 2999L);
        }
    }

    /**
     * Every call posts its own check, so three Wi-Fi changes within 5 s lead to three checks, and
     * each one publishes only if the type has moved.
     */
    private void checkNetTypeDelayed() {
        MainThreadHandler.getInstance().postDelayed(() -> {
            checkNetType();
        }, 5000);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("DalvolinData", "DynamicReceiver onReceive action: " + action);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            checkNetType();
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            checkNetTypeDelayed();
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            MainThreadHandler.getInstance().scheduleFlush(5000);
        }
    }

}
