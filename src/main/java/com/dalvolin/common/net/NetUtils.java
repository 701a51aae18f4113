/*
 * Gathers static network helpers for an Android app: host-name resolution, local IPv4 discovery by
 * walking network interfaces, Wi-Fi and cellular identity, connection classification, and one-shot
 * cell signal readings. The interface scans share name-substring rules (wlan for Wi-Fi; rmnet or
 * ccmni for cellular), and getIpv4Address picks the address for the LAN and cellular lookups. The
 * request methods hand work to ThreadHelper and deliver results through callback interfaces on a
 * worker thread. InterfaceProvider and HostResolver wrap the static JDK lookups, so callers of the
 * From/With variants can pass replacements. SignalStrengthListener must be started before it
 * listens, and the listener is unregistered after its first report.
 */
package com.dalvolin.common.net;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import dalvolin.logging.SdkLog;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.DalvolinEnvUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class NetUtils {

    private static final String TAG = "DalvolinNet";
    // Compared exactly in getNetworkId; an SSID equal to this string is treated as giving no
    // usable network id.
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private NetUtils() {
        // Preventing init of instance
    }

    /**
     * 将域名解析成ip地址
     *
     * @param hostName 域名
     */
    public static String resolveHost(String hostName) throws IOException {
        return resolveHostWith(hostName, new HostResolver());
    }

    // Resolves all addresses and fails with IOException when none come back. It then picks one by
    // the clock, so repeated calls spread across a multi-address host. Example: if the low 32 bits
    // of the time are 1234567 and three addresses resolve, the index is 1234567 % 3 = 1.
    // UnknownHostException passes through as an IOException, while RuntimeExceptions from the
    // resolver become HostResolveException.
    static String resolveHostWith(String hostName, HostResolver hostResolver) throws IOException {
        try {
            InetAddress[] addresses = hostResolver.getAllByName(hostName);
            if (addresses == null || addresses.length == 0) {
                throw new IOException();
            }
            // 针对多IP域名，按当前时间选取其中一个IP
            int addrIndex = (int) System.currentTimeMillis();
            // The int cast keeps only the low 32 bits, which can be negative, so the value is
            // negated before the modulo picks an array index.
            addrIndex = addrIndex >= 0 ? addrIndex : -addrIndex;
            addrIndex %= addresses.length;
            return addresses[addrIndex].getHostAddress();
        } catch (RuntimeException e) {
            throw new HostResolveException();
        }
    }

    /**
     * 把域名解析成IPv4地址
     */
    public static String resolveIpv4Host(String hostName) {
        // Returns the first IPv4 address in resolver order. IPv6-only results, an unknown host and
        // resolver RuntimeExceptions all fall through to the empty string at the end.
        try {
            InetAddress[] addresses = new HostResolver().getAllByName(hostName);
            if (addresses != null && addresses.length != 0) {
                for (InetAddress addr: addresses) {
                    if (addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (RuntimeException ignored) {
        } catch (UnknownHostException ignored) {
        }
        return "";
    }

    /**
     * 判断一个网络接口是否蜂窝网
     * 思路：通过判断接口名字进行识别
     */
    private static boolean isCellularInterface(@NonNull NetworkInterface networkInterface) {
        // Matching is by substring of the lower-cased name, so a null name is rejected first; a
        // name containing rmnet or ccmni counts as cellular.
        String name = networkInterface.getName();
        if (name == null) {
            return false;
        }
        name = name.toLowerCase();
        return name.contains("rmnet") || name.contains("ccmni");
    }

    // Unregisters the listener before forwarding the value, so later signal updates from the
    // telephony service do not reach the callback a second time.
    private static void onSignalStrengthReported(SignalStrengthListener listener, SignalStrengthCallback callback, int signalStrength) {
        SdkLog.logDebug("[%s] - mobile phone state signal strength rssi = %s", TAG, signalStrength);
        listener.stopListening();
        callback.onSignalStrength(signalStrength);
    }

    /**
     * 获取蜂窝网络IP (在线程池中)
     * 回调方法 {@code callback} 会在线程池工作线程中调用
     *
     * @param callback 获取到IP后，要回调的对象
     */
    public static void requestCellularLocalIp(@Nullable final AddressFilter addressFilter, @NonNull final LocalIpCallback callback) {
        // The anonymous LocalIpTask only supplies the lookup. LocalIpTask.run passes the filter in
        // and forwards the result, possibly null, to the callback on the ThreadHelper worker.
        ThreadHelper.execute("cellular-local-ip", new LocalIpTask(addressFilter, callback) {
            @Nullable
            @Override
            byte[] computeAddress(@Nullable AddressFilter filter) {
                byte[] ip = findCellularLocalIp(filter);
                SdkLog.logDebug("[%s] - Cellular Local IP:%s", TAG, IpAddresses.bytesToIpString(ip));
                return ip;
            }
        });
    }

    /**
     * 获取本机的IP(在线程池中)
     * 回调方法 {@code callback} 会在线程池工作线程中调用
     *
     * @param callback 获取到IP后，要回调的对象
     */
    public static void requestLocalIp(@Nullable final AddressFilter addressFilter, @NonNull final LocalIpCallback callback) {
        // Same flow as requestCellularLocalIp, but findLocalIp considers every interface, not only
        // cellular ones, so the first acceptable IPv4 address on any interface wins.
        ThreadHelper.execute("local-ip", new LocalIpTask(addressFilter, callback) {
            @Nullable
            @Override
            byte[] computeAddress(@Nullable AddressFilter filter) {
                byte[] ip = findLocalIp(filter);
                SdkLog.logDebug("[%s] - Local IP:%s", TAG, IpAddresses.bytesToIpString(ip));
                return ip;
            }
        });
    }

    /**
     * 获取WifiInfo(在线程池中)
     * 回调方法 {@code callback} 会在线程池工作线程中调用
     *
     * @param context  上下文
     * @param callback WifiInfo结果的回调对象
     */
    public static void requestWifiInfo(@NonNull final Context context, @NonNull final WifiInfoCallback callback) {
        ThreadHelper.execute("wifi-info", new Runnable() {
            @Override
            public void run() {
                WifiInfo wifiInfo = getWifiInfo(context);
                // When no WifiInfo can be read, the task ends without calling the callback, so
                // callers receive nothing rather than a null result.
                if (wifiInfo == null) {
                    return;
                }
                int ip = wifiInfo.getIpAddress();
                // Frequency stays 0 unless the Lollipop check passes.
                int frequency = 0;
                if (DalvolinEnvUtils.isLollipopOrLater()) {
                    frequency = wifiInfo.getFrequency();
                }
                String gateWay = getGatewayAddress(context);
                // The raw int from WifiInfo goes through IpAddresses.swapByteOrder before
                // formatting, the same conversion getGatewayAddress applies to the DHCP gateway.
                WifiInformation wifiInformation = new WifiInformation(IpAddresses.intToIpString(IpAddresses.swapByteOrder(ip)), frequency, gateWay);
                callback.onWifiInfo(wifiInformation);
            }
        });
    }

    // Returns -1 when no context or ConnectivityManager is available, 1 as soon as any network's
    // type name is exactly EXTWIFI, and 0 after checking every network without a match.
    public static int hasExtWifi(@Nullable Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }
        Network[] networks = cm.getAllNetworks();
        for (Network n : networks) {
            NetworkInfo nInfo = cm.getNetworkInfo(n);
            if (nInfo != null && "EXTWIFI".equals(nInfo.getTypeName())) {
                return 1;
            }
        }
        return 0;
    }

    // Picks the first IPv4 address of one interface that is not loopback, wildcard or link-local
    // and that the filter accepts; a null filter accepts all. The filter sees the interface's own
    // bytes, while the caller gets a copy. Returns null when nothing qualifies, which the scanning
    // callers take as a signal to try the next interface.
    @Nullable
    private static byte[] getIpv4Address(@Nullable AddressFilter addressFilter, @NonNull NetworkInterface networkInterface) {
        Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
        while (addresses.hasMoreElements()) {
            InetAddress inetAddress = addresses.nextElement();
            if (inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress() || inetAddress.isLinkLocalAddress()) {
                continue;
            }
            if (inetAddress instanceof Inet4Address) {
                byte[] src = inetAddress.getAddress();
                if (addressFilter == null || addressFilter.accept(src)) {
                    return Arrays.copyOf(src, src.length);
                }
            }
        }
        return null;
    }

    /**
     * 找到WAN IP
     */
    @Nullable
    static byte[] findCellularLocalIp(@Nullable AddressFilter addressFilter) {
        return findCellularLocalIpFrom(addressFilter, new InterfaceProvider());
    }

    // Walks the provider's interfaces in order, skips those isCellularInterface rejects, and
    // returns the first address getIpv4Address yields. A null enumeration or a SocketException
    // gives null.
    @Nullable
    static byte[] findCellularLocalIpFrom(@Nullable AddressFilter addressFilter, @NonNull InterfaceProvider interfaceProvider) {
        try {
            Enumeration<NetworkInterface> interfaces = interfaceProvider.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!isCellularInterface(networkInterface)) {
                    continue;
                }
                byte[] ip = getIpv4Address(addressFilter, networkInterface);
                if (ip != null) {
                    return ip;
                }
            }
        } catch (SocketException ignored) {
            // 这个异常应该不会发生
        }
        return null;
    }

    // Returns the Wi-Fi SSID for WIFI, and otherwise the default data subscription id as text.
    // DISCONNECT and UNKNOWN give null up front. An empty SSID, an SSID equal to UNKNOWN_SSID, a
    // RuntimeException while reading Wi-Fi, or a subscription id of 0 also end in null.
    @Nullable
    public static String getNetworkId(Context context, IspTypes.Isp isp) {
        if (isp == IspTypes.Isp.DISCONNECT || isp == IspTypes.Isp.UNKNOWN) {
            return null;
        }
        if (isp == IspTypes.Isp.WIFI) {
            try {
                WifiInfo wifiInfo = getWifiInfo(context);
                if (wifiInfo != null) {
                    String ssid = wifiInfo.getSSID();
                    if (!StringUtils2.isEmpty(ssid) && !UNKNOWN_SSID.equals(ssid)) {
                        return ssid;
                    }
                }
            } catch (RuntimeException ignore) {
            }
        } else {
            int subscriptionId = getDefaultDataSubId(context);
            if (subscriptionId != 0) {
                return String.valueOf(subscriptionId);
            }
        }
        return null;
    }

    // Unwraps the Isp from an IspTypes holder and delegates; ispInfo must not be null.
    @Nullable
    public static String getNetworkIdOf(Context context, IspTypes ispInfo) {
        return getNetworkId(context, ispInfo.getIsp());
    }

    // Classifies the connection from NetworkMonitor state, mobile-data activity and the caller's
    // dualWifiEnable flag, testing the richest combination first. Example: connected, mobile data
    // active, Wi-Fi on and dualWifiEnable false skips DUAL_WIFI_AND_MOBILE and returns
    // WIFI_AND_MOBILE. With Wi-Fi off, dualWifiEnable has no effect and the result is MOBILE.
    public static ConnectionType getConnectionType(Context context, boolean dualWifiEnable) {
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        if (!monitor.isConnected()) {
            return ConnectionType.DISCONNECT;
        }
        boolean mobileDataActive = MobileDataChecker.isMobileDataActive(context);
        boolean wifiEnable = monitor.isWifi();
        if (mobileDataActive && wifiEnable && dualWifiEnable) {
            return ConnectionType.DUAL_WIFI_AND_MOBILE;
        }
        if (mobileDataActive && wifiEnable) {
            return ConnectionType.WIFI_AND_MOBILE;
        }
        if (wifiEnable && dualWifiEnable) {
            return ConnectionType.DUAL_WIFI;
        }
        if (wifiEnable) {
            return ConnectionType.WIFI;
        }
        return ConnectionType.MOBILE;
    }

    // A null context gives false before any lookup; otherwise the result is true only for
    // DUAL_WIFI_AND_MOBILE.
    public static boolean isDualWifiAndMobile(Context context, boolean dualWifiEnable) {
        if (context == null) {
            return false;
        }
        return ConnectionType.DUAL_WIFI_AND_MOBILE == getConnectionType(context, dualWifiEnable);
    }

    // Returns 0 when the lookup is disabled through DalvolinEnvUtils or fails, and getNetworkId
    // treats 0 as no id.
    private static int getDefaultDataSubId(@NonNull Context context) {
        if (DalvolinEnvUtils.isDataSubIdDisabled()) {
            return 0;
        }
        int subId = 0;
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // From Nougat on, the public static getter is used. Before that, a method named
        // getDefaultDataSubId is found by reflection and invoked on the SubscriptionManager
        // instance; any failure is logged and leaves subId at 0.
        if (DalvolinEnvUtils.isNougatOrLater()) {
            subId = SubscriptionManager.getDefaultDataSubscriptionId();
        } else {
            try {
                Class<?> clazz = SubscriptionManager.class;
                Method getDefaultDataSubscriptionMethod =
                        clazz.getDeclaredMethod("getDefaultDataSubId");
                subId = (int) getDefaultDataSubscriptionMethod.invoke(subscriptionManager);
            } catch (Exception e) {
                SdkLog.logException(e, TAG);
            }
        }
        return subId;
    }

    // 获取第一个不为空的Ip
    @Nullable
    public static String getFirstAddress() {
        // Relies on the order from listInterfaceInfos, so the first Wi-Fi or cellular IPv4 address
        // found is returned; null when the list is empty or every address is empty.
        List<InterfaceInfo> list = NetUtils.listInterfaceInfos();
        for(InterfaceInfo info : list) {
            if (!TextUtils.isEmpty(info.address))
                return info.address;
        }
        return null;
    }

    // Returns the first IPv4 address and its prefix length from the first up, non-loopback
    // interface whose name fits expectType: TYPE_MOBILE matches rmnet or ccmni, and any other
    // value matches wlan. The name test here is case-sensitive, unlike isCellularInterface. The
    // returned object's type field stays -1, and a SocketException yields null.
    @Nullable
    public static InterfaceInfo findInterfaceInfo(@InterfaceInfo.InterfaceType int expectType) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                InterfaceInfo interfaceInfo = new InterfaceInfo();
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                String name = networkInterface.getName();
                if (expectType == InterfaceInfo.TYPE_MOBILE) {
                    if (!name.contains("rmnet") && !name.contains("ccmni")) {
                        continue;
                    }
                } else {
                    if (!name.contains("wlan")) {
                        continue;
                    }
                }
                // Only the first IPv4 entry of a matching interface is used. An interface with no
                // IPv4 address is passed over and the scan continues.
                for (InterfaceAddress ifaceAddress: networkInterface.getInterfaceAddresses()) {
                    InetAddress inetAddress = ifaceAddress.getAddress();
                    if (inetAddress instanceof Inet4Address) {
                        interfaceInfo.address = inetAddress.getHostAddress();
                        interfaceInfo.prefixLength = ifaceAddress.getNetworkPrefixLength();
                        return interfaceInfo;
                    }
                }
            }
        } catch (SocketException ignore) {
        }
        return null;
    }

    // Lists one InterfaceInfo per IPv4 address on every up, non-loopback interface whose name
    // contains wlan, rmnet or ccmni, in enumeration order. The type is TYPE_WIFI when the name
    // contains wlan, else TYPE_MOBILE. The result is never null: no interfaces or a
    // SocketException yields an empty list.
    @NonNull
    public static ArrayList<InterfaceInfo> listInterfaceInfos() {
        ArrayList<InterfaceInfo> infoList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return new ArrayList<>();
            }
            while (interfaces.hasMoreElements()) {
                InterfaceInfo interfaceInfo = new InterfaceInfo();
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                String name = networkInterface.getName();
                if (!name.contains("wlan") && !name.contains("rmnet") && !name.contains("ccmni")) {
                    continue;
                } else {
                    for (InterfaceAddress ifaceAddress: networkInterface.getInterfaceAddresses()) {
                        InetAddress inetAddress = ifaceAddress.getAddress();
                        if (inetAddress instanceof Inet4Address) {
                            // A fresh object per address keeps list entries distinct when one
                            // interface carries several IPv4 addresses.
                            interfaceInfo = new InterfaceInfo();
                            interfaceInfo.type = name.contains("wlan") ? InterfaceInfo.TYPE_WIFI : InterfaceInfo.TYPE_MOBILE;
                            interfaceInfo.address = inetAddress.getHostAddress();
                            interfaceInfo.prefixLength = ifaceAddress.getNetworkPrefixLength();
                            infoList.add(interfaceInfo);
                        }
                    }
                }
            }
            return infoList;
        } catch (SocketException ignore) {
        }

        // Reached only after a SocketException, so entries gathered before the failure are dropped
        // and an empty list is returned.
        return new ArrayList<>();
    }

    /**
     * 找到LAN IP
     */
    @Nullable
    static byte[] findLocalIp(@Nullable AddressFilter addressFilter) {
        return findLocalIpFrom(new InterfaceProvider(), addressFilter);
    }

    // Unlike the cellular variant, every interface is a candidate, and the first acceptable IPv4
    // address in enumeration order wins. A null enumeration or a SocketException gives null.
    @Nullable
    static byte[] findLocalIpFrom(@NonNull InterfaceProvider interfaceProvider, AddressFilter addressFilter) {
        try {
            Enumeration<NetworkInterface> interfaces = interfaceProvider.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            return findIpInInterfaces(interfaces, addressFilter);
        } catch (SocketException ignore) {
            // 这个异常应该不会发生
        }
        return null;
    }

    // Stops at the first interface for which getIpv4Address returns an address, and returns null
    // once the enumeration is exhausted.
    private static byte[] findIpInInterfaces(@NonNull Enumeration<NetworkInterface> interfaces, AddressFilter addressFilter) {
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            byte[] ip = getIpv4Address(addressFilter, networkInterface);
            if (ip != null) {
                return ip;
            }
        }
        return null;
    }

    /**
     * 获取声明为 SiteLocalAddress 的 WiFi IP地址
     */
    @Nullable
    public static String getWlanSiteLocalAddress() {
        // Returns the first site-local IPv4 address on an up, non-loopback, non-virtual interface
        // whose name starts with wlan. Failures from the interface queries are logged and give
        // null, as does finding no match.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface iter = interfaces.nextElement();
                if (iter.isLoopback() || iter.isVirtual() || !iter.isUp()) {
                    continue;
                }
                String name = iter.getName();
                if (name == null || !name.startsWith("wlan")) {
                    continue;
                }
                Enumeration<InetAddress> adds = iter.getInetAddresses();
                if (adds == null) {
                    continue;
                }
                while (adds.hasMoreElements()) {
                    InetAddress add = adds.nextElement();
                    if (add.isSiteLocalAddress()) {
                        if (add instanceof Inet4Address) {
                            return add.getHostAddress();
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException ex) {
            SdkLog.logException(ex, "[%s] - Get local WiFi address failed ! ", TAG);
        }
        return null;
    }

    // Reports 1 at once when there is no TelephonyManager. Otherwise a new listener is configured
    // by start and then registered by startListening. The order matters because startListening
    // reads the manager and callback that start stores. The lambda routes the first report through
    // onSignalStrengthReported, which unregisters the listener.
    public static void detectSignalStrength(@NonNull Context context, @NonNull SignalStrengthCallback callback) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            callback.onSignalStrength(1);
            return;
        }
        SignalStrengthListener signalStrengthListener = new SignalStrengthListener();
        signalStrengthListener.start(context, (signalStrength -> onSignalStrengthReported(signalStrengthListener, callback, signalStrength)));
        signalStrengthListener.startListening();
    }

    // True only when there is an active network whose NetworkInfo reports connected; a missing
    // ConnectivityManager counts as not available.
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    // Null when the ConnectivityManager is unavailable or there is no active network.
    @Nullable
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    @Nullable
    public static NetworkInfo getNetworkInfo(@NonNull Context context, Network network) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getNetworkInfo(network) : null;
    }

    /**
     * Whether the Wi-Fi radio is switched on (connected or not).
     */
    public static boolean isWifiEnabled(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    // Formats the Wi-Fi DHCP gateway as dotted text after IpAddresses.swapByteOrder. Returns null
    // when WifiManager or DhcpInfo is missing or the call throws.
    @WorkerThread
    public static String getGatewayAddress(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        try {
            // 默认网关网络字节序为 little-endian
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                return IpAddresses.intToIpString(IpAddresses.swapByteOrder(dhcpInfo.gateway));
            }
        } catch (Exception e) {
            // Nothing need to do
        }
        return null;
    }

    // A null context, a missing WifiManager or a RuntimeException from getConnectionInfo all give
    // null; the exception is printed, not rethrown.
    @Nullable
    private static WifiInfo getWifiInfo(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        try {
            return wifiManager.getConnectionInfo();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Returns the Wi-Fi RSSI only for the WIFI isp when connection info can be read. Every other
    // case returns 1, including DISCONNECT, UNKNOWN, other isps and RuntimeExceptions.
    public static int getWifiRssi(@NonNull Context context, @NonNull IspTypes.Isp isp) {
        if (isp == IspTypes.Isp.DISCONNECT || isp == IspTypes.Isp.UNKNOWN) {
            return 1;
        }
        if (isp == IspTypes.Isp.WIFI) {
            try {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null) {
                        return connectionInfo.getRssi();
                    }
                }
            } catch (RuntimeException ignore) {
            }
        }
        return 1;
    }

    public enum ConnectionType{
        /** 网络断开 */
        DISCONNECT,
        /** WIFI网络 */
        WIFI,
        /** 移动网络 */
        MOBILE,
        /** 外部双WiFi */
        DUAL_WIFI,
        /** WIFI和移动网络同时开启 */
        WIFI_AND_MOBILE,
        /** WIFI和移动网络以及外部WiFi网络同时开启 */
        DUAL_WIFI_AND_MOBILE
    }

    // Receives one value per detection: the strongest dBm from SignalStrengthListener, or 1 or 2
    // in the fallback paths traced in that listener and in detectSignalStrength.
    public interface SignalStrengthCallback {
        void onSignalStrength(int rssi);
    }


    public interface LocalIpCallback {
        /**
         * 会在非UI线程里触发
         * 未找到符合的本地IP，则 {@code ip} = {@code null}
         */
        void onLocalIp(@Nullable byte[] ip);
    }

    public interface WifiInfoCallback {
        /**
         * 会在非UI线程里触发
         */
        void onWifiInfo(@NonNull WifiInformation wifiInformation);
    }

    public interface AddressFilter {
        /**
         * @param ip 4字节的IP地址(网络序)
         * @return 该IP地址是否可以作为本地 IP
         */
        boolean accept(byte[] ip);
    }

    /**
     * 用来获取 Enumeration<NetworkInterface> 的类
     */
    static class InterfaceProvider {

        /**
         * 模拟 {@link NetworkInterface#getNetworkInterfaces()}
         */
        @Nullable
        Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
            return NetworkInterface.getNetworkInterfaces();
        }

    }

    /**
     * 把域名解析成IP地址的类
     */
    static class HostResolver {

        /**
         * 模拟 {@link InetAddress#getAllByName(String)}
         */
        InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    // Fixes the order for the request methods: run calls computeAddress with the stored filter,
    // then delivers its result to the callback on the same thread, null included.
    private static abstract class LocalIpTask implements Runnable {

        @Nullable
        private final AddressFilter filter;

        @NonNull
        private final LocalIpCallback callback;

        LocalIpTask(@Nullable final AddressFilter addressFilter, @NonNull final LocalIpCallback callback) {
            this.callback = callback;
            this.filter = addressFilter;
        }

        @Nullable
        abstract byte[] computeAddress(@Nullable AddressFilter filter);

        @Override
        public void run() {
            byte[] ip = computeAddress(this.filter);
            this.callback.onLocalIp(ip);
        }
    }

    // Immutable snapshot of Wi-Fi IP, frequency and gateway built by requestWifiInfo; gatewayIp
    // may be null when getGatewayAddress finds none.
    public static class WifiInformation {

        @NonNull
        private final String ipAddress;
        private final int frequency;
        private final String gatewayIp;

        WifiInformation(@NonNull String ipAddress, int frequency, String gatewayIp) {
            this.ipAddress = ipAddress;
            this.frequency = frequency;
            this.gatewayIp = gatewayIp;
        }

        public int getFrequency() {
            return frequency;
        }

        /**
         * Serializes only the gateway, under the key normalGate; IP and frequency are left out.
         * With org.json a null gateway leaves the object empty, and a JSONException is logged
         * before the object is returned.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("normalGate", gatewayIp);
            } catch (JSONException e) {
                SdkLog.logException(e, "DalvolinNet");
            }
            return jsonObject.toString();
        }

        @NonNull
        public String getIpAddress() {
            return ipAddress;
        }

        @Override
        public String toString() {
            return "WiFiInformation{" +
                    "ipAddress='" + ipAddress + '\'' +
                    ", frequency=" + frequency +
                    ", gatewayIp='" + gatewayIp + '\'' +
                    '}';
        }
    }

    // Turns the next signal-strength change into one value, the strongest dBm among the cells
    // reported by TelephonyManager. Call start before startListening, because both rely on the
    // fields start sets.
    public static class SignalStrengthListener extends PhoneStateListener {

        private Context context;
        private SignalStrengthCallback callback;
        private TelephonyManager telephonyManager;

        public void start(@NonNull Context context, @NonNull SignalStrengthCallback callback) {
            this.context = context;
            this.callback = callback;
            this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        /**
         * Without a TelephonyManager it reports 1 instead of registering; the callback must
         * already have been set by start.
         */
        public void startListening() {
            if (telephonyManager == null) {
                callback.onSignalStrength(1);
                return;
            }
            telephonyManager.listen(this, LISTEN_SIGNAL_STRENGTHS);
        }

        /**
         * Unregisters by listening for LISTEN_NONE, and does nothing when start found no manager.
         */
        public void stopListening() {
            if (telephonyManager != null) {
                telephonyManager.listen(this, LISTEN_NONE);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // When DalvolinEnvUtils says location permission is needed and coarse location is not
            // granted, it reports 2 and reads no cell info.
            if (DalvolinEnvUtils.isLocationPermissionNeeded()) {
                if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    callback.onSignalStrength(2);
                    return;
                }
            }
            List<CellInfo> cellInfoList = null;
            // A failure to read cell info is logged and leaves the list null, which ends in the
            // fallback value 1 below.
            try {
                cellInfoList = telephonyManager.getAllCellInfo();
            } catch (Exception e) {
                SdkLog.logException(e, "get cell info error");
            }
            List<Integer> rssiList = new ArrayList<>();
            if (cellInfoList != null) {
                for (CellInfo cellInfo : cellInfoList) {
                    try {
                        if (cellInfo instanceof CellInfoGsm) {
                            rssiList.add(((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm());
                        } else if (cellInfo instanceof CellInfoCdma) {
                            rssiList.add(((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm());
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            rssiList.add(((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm());
                        } else if (cellInfo instanceof CellInfoLte) {
                            rssiList.add(((CellInfoLte) cellInfo).getCellSignalStrength().getDbm());
                        } else if (DalvolinEnvUtils.isQOrLater() && cellInfo instanceof CellInfoNr) {
                            rssiList.add(
                                    ((CellSignalStrengthNr) (((CellInfoNr) cellInfo).getCellSignalStrength())).getDbm());
                        } else {
                            // Unrecognised cell types add the value 1 to the list.
                            rssiList.add(1);
                        }
                    } catch (Exception e) {
                        // A cell whose strength cannot be read is skipped, and the loop goes on to
                        // the next cell.
                        continue;
                    }
                }
            }
            // The ascending sort puts the strongest reading last. Example: GSM at -101 and LTE at
            // -87 sort to [-101, -87], and -87 is reported; an empty list reports 1.
            Collections.sort(rssiList);
            if (rssiList.size() >= 1) {
                int maxRssi = rssiList.get(rssiList.size() - 1);
                callback.onSignalStrength(maxRssi);
                return;
            }
            callback.onSignalStrength(1);
        }
    }

    public static class ConnectionOwnerHelper {
        public static final int INVALID_UID = -1;

        /**
         * 查询API版本是否为 Android Q 或更高
         */
        public static boolean isConnectionOwnerSupported() {
            return DalvolinEnvUtils.isQOrLater();
        }

        /**
         * 返回app的uid
         *
         * @param context 上下文
         * @param protocol 协议
         * @param localAddress 本地地址
         * @param remoteAddress 远端地址
         * @return 返回 -1 代表失败
         */
        @RequiresApi(api = 29)
        public static int getConnectionOwnerUid(@NonNull Context context, int protocol, @NonNull InetSocketAddress localAddress, @NonNull InetSocketAddress remoteAddress) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return INVALID_UID;
            }
            // NoSuchMethodError is caught alongside RuntimeException, so a platform without this
            // method yields INVALID_UID instead of throwing to the caller.
            try {
                return cm.getConnectionOwnerUid(protocol, localAddress, remoteAddress);
            } catch (RuntimeException | NoSuchMethodError e) {
                SdkLog.logException(e, TAG);
            }
            return INVALID_UID;
        }
    }

    // Plain holder filled by findInterfaceInfo and listInterfaceInfos: an IPv4 address as text,
    // its prefix length, and a TYPE_ constant, or -1 when no type was set.
    public static class InterfaceInfo {
        /**
         * WiFi网卡
         */
        public static final int TYPE_WIFI = 0x00;
        /**
         * 蜂窝网卡
         */
        public static final int TYPE_MOBILE = 0x01;

        /**
         * Marker annotation for int parameters. It declares no members, so by itself it does not
         * restrict values to the TYPE_ constants.
         */
        @Retention(RetentionPolicy.RUNTIME)
        public @interface InterfaceType {
        }

        public int type = -1;
        public String address;
        public int prefixLength;
    }
}
