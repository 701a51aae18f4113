/*
 * Diagnoses why the device's network is not working and returns a Summary naming the problem, or
 * null when no problem is found. run() reads the current network type from NetworkMonitor and
 * sends it to one of three checks: Wi-Fi, disconnected, or any other type, which is treated as
 * mobile. Steps that read Android system state are wrapped in a ResultRunnable that runs on the
 * main thread, and their value is then read with getResult. The HTTP probes to a fixed web host
 * run afterwards on the calling thread.
 */
package cn.valnetia.gamemaster.netcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.dalvolin.common.ResultRunnable;
import com.dalvolin.common.SwitchState;
import com.dalvolin.common.net.AirplaneMode;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.net.NetworkSwitches;
import com.dalvolin.common.utils.ThreadUtils;

import java.io.IOException;

/**
 * 网络诊断核心功能
 */
class NetworkStatusChecker implements NetworkCheck.CheckOutcome {

    /**
     * The mobile check fetches this URL, and the Wi-Fi probe uses the same host by name.
     */
    private static final String BAIDU_URL = "http://www.baidu.com";

    @NonNull
    private final Context appContext;

    NetworkStatusChecker(@NonNull Context context) {
        // Keeps the application context, so the checker holds no reference to the shorter-lived
        // context that was passed in.
        this.appContext = context.getApplicationContext();
    }

    private static Summary getIpAddrAssignState(Context context) {
        return detectIpAddrAssigning(context);
    }

    /**
     * Gives IP_ADDR_ASSIGN_PENDING only when the Wi-Fi network info reports OBTAINING_IPADDR, and
     * null otherwise, including when there is no Wi-Fi info.
     */
    private static Summary detectIpAddrAssigning(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni != null && (ni.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR)){
            return Summary.IP_ADDR_ASSIGN_PENDING;
        }
        return null;
    }

    /*
     * 检测断开的状态
     * @return 返回Summary类型
     */
    private Summary checkDisconnectedState() {
        // Tests run in a fixed order: airplane mode, then pending IP assignment, then the
        // switches. For example, with airplane mode off, no pending address, Wi-Fi disabled and
        // mobile data OFF, the result is WIFI_MOBILE_CLOSED. If mobile data is in any other state,
        // or Wi-Fi is enabled, the result is NETWORK_DISCONNECT.
        ResultRunnable<Summary> callable = new ResultRunnable<Summary>() {
            @Override
            public void run() {
                Summary summary;
                if (AirplaneMode.getState(appContext) == SwitchState.ON) {
                    summary = Summary.AIRPLANE_MODE;
                } else {
                    summary = getIpAddrAssignState(appContext);
                    if (summary == null) {
                        if (!NetworkSwitches.isWifiEnabled(appContext)) {
                            if (NetworkSwitches.getMobileDataState(appContext) == SwitchState.OFF) {
                                summary = Summary.WIFI_MOBILE_CLOSED;
                            } else {
                                summary = Summary.NETWORK_DISCONNECT;
                            }
                        } else {
                            summary = Summary.NETWORK_DISCONNECT;
                        }
                    }
                }
                setResult(summary);
            }
        };
        // Either way the check runs on the main thread: inline when already there, otherwise
        // posted through MainThreadHandler.
        if (ThreadUtils.isMainThread()) {
            callable.run();
        } else {
            MainThreadHandler.getInstance().post(callable);
        }
        return callable.getResult();
    }

    /*
     * 检测移动网络的错误，若不存在错误，则返回null
     * @return 返回Summary类型
     */
    private Summary checkMobileNetwork() {
        // A nonzero VPN check result is reported as forbidden before any other mobile test runs.
        if (DalvolinVpnClient.networkCheck("VPN") != 0) {
            return Summary.NETWORK_AUTHORIZATION_FORBIDDED;
        }
        ResultRunnable<Boolean> callable = new ResultRunnable<Boolean>() {
            @Override
            public void run() {
                setResult(WapDetector.isWapNetwork(appContext));
            }
        };
        if (ThreadUtils.isMainThread()) {
            callable.run();
        } else {
            MainThreadHandler.getInstance().post(callable);
        }
        // A WAP access point ends the check here, with no HTTP request made.
        if (callable.getResult()) {
            return Summary.WAP_POINT;
        }

        // Any IO or runtime failure during the fetch (5000 ms timeouts) means mobile data is
        // unavailable. A request that completes gives null, whatever the response.
        try {
            new HttpClient(5000, 5000).get(BAIDU_URL);
        } catch (IOException e) {
            return Summary.MOBILE_UNAVAILABLE;
        } catch (RuntimeException e) {
            return Summary.MOBILE_UNAVAILABLE;
        }
        return null;
    }

    /*
     * 检测Wifi网络
     * @return 返回Summary类型
     */
    private Summary checkWifiNetwork() {
        // First confirms that Wi-Fi holds a nonzero IP address. A missing WifiManager or an
        // exception from getConnectionInfo counts as no address.
        ResultRunnable<Summary> callable = new ResultRunnable<Summary>() {
            private boolean hasIpAddress() {
                WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    return false;
                }
                try {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // An address of 0 means none has been assigned yet.
                    return wifiInfo != null && wifiInfo.getIpAddress() != 0;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void run() {
                setResult(hasIpAddress() ? null : Summary.WIFI_FAIL_RETRIEVE_ADDRESS);
            }
        };
        if (ThreadUtils.isMainThread()) {
            callable.run();
        } else {
            MainThreadHandler.getInstance().post(callable);
        }
        Summary result = callable.getResult();
        if (result != null) {
            return result;
        }

        // This authorization check comes after the address check, so a missing address is reported
        // first.
        if (DalvolinVpnClient.networkCheck("VPN") != 0) {
            return Summary.NETWORK_AUTHORIZATION_FORBIDDED;
        }

        int responseCode;
        try {
            // Probes port 80 with 3000 ms timeouts. Any IO or runtime failure means Wi-Fi is
            // unavailable.
            responseCode = HttpClient.Probe.getResponseCode("www.baidu.com", 80, 3000L, 3000L);
        } catch (IOException e) {
            return Summary.WIFI_UNAVAILABLE;
        } catch (RuntimeException e) {
            return Summary.WIFI_UNAVAILABLE;
        }
        // A 3xx code such as 302 is read as a redirect to a login page that needs authorization.
        // Other codes, such as 200 or 404, give null.
        if (responseCode >= 300 && responseCode < 400) {
            return Summary.WIFI_SHOULD_AUTHORIZE;
        }
        return null;
    }

    @Override
    public Summary run() {
        IspTypes.Isp isp = NetworkMonitor.getInstance().getNetType();
        // Every network type other than WIFI or DISCONNECT goes to the mobile check.
        switch (isp) {
            case WIFI:
                return checkWifiNetwork();
            case DISCONNECT:
                return checkDisconnectedState();
            default:
                return checkMobileNetwork();
        }
    }

}
