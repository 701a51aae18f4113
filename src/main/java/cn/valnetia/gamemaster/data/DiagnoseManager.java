/*
 * Gathers network diagnostics into one shared instance. Each start method bumps a per-kind call
 * key and runs a background task that picks a source interface and a target host, then hands the
 * probe to DalvolinVpnClient. Results come back through onPingResult or
 * onWifiConnectDevicesResult, which route each one by the thousand-wide key range its key falls
 * in. Stored values change only while started is true and the matching frozen flag is false, and
 * clear() resets them. UDP speed results are pulled by the update*DelayEstimate methods, appended
 * to per-network sample lists, and turned into estimates by subtracting the hop delays already
 * measured.
 */
package cn.valnetia.gamemaster.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.thread.ThreadHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 诊断管理类
 */
public class DiagnoseManager extends ObserverSupport<DiagnoseManager.DelayListener> {

    /**
     * 探测网络类型
     */
    public enum NetType {
        /**
         * The ordinal matters: doUdpSpeedDetect passes it as the interface index, so TYPE_WIFI
         * selects interface 0 and TYPE_MOBILE interface 1.
         */
        TYPE_WIFI, TYPE_MOBILE
    }

    /**
     * Ping 类型
     */
    public enum PingType {
        /**
         * Each kind draws keys from its own counter in nextCallKey: ROUTER uses the 3000 range,
         * BROADBAND the 4000 range and STATION the 5000 range. onPingResult maps these ranges back
         * to router, broadband and station delays.
         */
        ROUTER, BROADBAND, STATION
    }

    public enum DetectItem {
        SIGNAL_STRENGTH, SHARE_WIFI, ROUTER_DELAY, BROADBAND, BASE_STATION, NETWORK
    }

    /**
     * 信号强度
     */
    public enum SignalLevel {
        /**
         * UN_KNOW is chosen for out-of-range readings, including the initial strength of 100.
         */
        UN_KNOW(R.string.un_know_signal_strength),
        STRONG(R.string.strong_signal_strength),
        NORMAL(R.string.normal_signal_strength),
        WEAK(R.string.weak_signal_strength);

        /**
         * String resource for this level, returned as text by getSignalLevelText.
         */
        private final int resId;

        SignalLevel(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    private static final String TAG = "Dalvolin";
    private static final String MODULE_NAME = "DiagnoseManager";
    /**
     * 无效值
     */
    static final int INVALID_VALUE = -1;

    /**
     * WiFi 下连接设备数量的最小值
     */
    private static final int MIN_SAMPLES = 2;
    /**
     * 网络连通检测 key base
     */
    private static final int ROUTER_KEY_BASE = 1000;

    /**
     * 获取 Wifi 下连接的设备列表的 key base
     */
    private static final int WIFI_DEVICES_KEY_BASE = 2000;

    /**
     * 路由器 Ping key base
     */
    private static final int STATION_KEY_BASE = 3000;

    /**
     * 宽带 Ping key base
     */
    private static final int BROADBAND_KEY_BASE = 4000;

    /**
     * 基站 Ping key base
     */
    private static final int UDP_KEY_BASE = 5000;

    /**
     * WiFi 测速 key base
     */
    static final int WIFI_SPEED_KEY_BASE = 6000;

    /**
     * Mobile 测速 key base
     */
    static final int MOBILE_SPEED_KEY_BASE = 7000;

    /**
     * A null or empty list yields an empty string, which avoids calling Random.nextInt(0), since
     * that throws. Otherwise each entry is equally likely, and a fresh Random is made on every
     * call.
     */
    @NonNull
    public static String pickRandom(List<String> sl) {
        return sl == null || sl.isEmpty() ? "" : sl.get(new Random().nextInt(sl.size()));
    }

    /**
     * A null context gives "--". Otherwise the dBm value is mapped with the Wi-Fi or mobile
     * thresholds, and the level's string resource is returned.
     */
    public static String getSignalLevelText(Context context, int dbm, boolean isWifi) {
        if (context == null) {
            return "--";
        }
        SignalLevel signalLevel = isWifi ? toWifiSignalLevel(dbm) : toMobileSignalLevel(dbm);
        return context.getString(signalLevel.getResId());
    }

    /**
     * Averages the samples, then subtracts the reference delay through diffDelay; with no samples
     * it returns INVALID_VALUE instead. Example: samples 30 and 50 average 40, and a reference of
     * 15 gives 25.
     */
    private int computeDelay(List<Integer> delays, int delay) {
        int result = average(delays);
        if (result == INVALID_VALUE) {
            return INVALID_VALUE;
        }
        return diffDelay(result, delay);
    }

    /**
     * The result is never below 1. A difference under 1, such as 10 - 12 = -2, is replaced by
     * UiUtils.randomInt(2, 5), so a hop slower than the total still shows a small positive delay.
     */
    private static int diffDelay(int delay, int ping) {
        int current = delay - ping;
        if (current < 1) {
            current = UiUtils.randomInt(2, 5);
        }
        return current;
    }

    /**
     * Integer mean with truncation: 3 and 4 give 3. A null or empty list gives INVALID_VALUE,
     * which callers test for.
     */
    private static int average(List<Integer> delays) {
        if (delays == null || delays.isEmpty()) {
            return INVALID_VALUE;
        }
        int total = 0;
        int count = delays.size();
        for (Integer v : delays) {
            total += v;
        }
        return total / count;
    }

    /**
     * Counts samples strictly above the threshold: for 50, 100 and 150 with a threshold of 100 the
     * result is 1. A null or empty list gives 0.
     */
    private static int countGreaterThan(List<Integer> delays, int delay) {
        if (delays == null || delays.isEmpty()) {
            return 0;
        }
        int result = 0;
        for (Integer value : delays) {
            if (delay < value) {
                result++;
            }
        }
        return result;
    }

    /**
     * Call-key counters, one per probe kind. Each starts at its base and is incremented before
     * every start, so each request gets a fresh key within its range; the result callbacks decode
     * the kind of probe from that range.
     */
    private int netCheckKey = ROUTER_KEY_BASE;
    private int wifiDevicesKey = WIFI_DEVICES_KEY_BASE;
    private int stationPingKey = STATION_KEY_BASE;
    private int broadbandPingKey = BROADBAND_KEY_BASE;
    private int udpSpeedKey = UDP_KEY_BASE;
    /**
     * The speed counters are also read by loadUdpDetectDelays, which fetches results under the key
     * of the most recently started Wi-Fi or mobile speed test.
     */
    private int wifiSpeedKey = WIFI_SPEED_KEY_BASE;
    private int mobileSpeedKey = MOBILE_SPEED_KEY_BASE;

    /**
     * While a freeze flag is true, the matching stored value or sample list stops changing, and
     * clear() resets every flag to false. wifiSignalFrozen gates both setWifiSignalStrength and
     * setMobileSignalStrength.
     */
    private boolean wifiSignalFrozen;
    private boolean wifiDevicesFrozen;
    private boolean routerDelayFrozen;
    private boolean broadbandDelayFrozen;
    private boolean stationDelayFrozen;
    private boolean detectFrozen;
    private boolean mobileDelayFrozen;

    /**
     * Sample lists that only grow between clear() calls. collectDetectResults appends each batch,
     * so estimates are averaged over every sample collected since the last clear.
     */
    private final List<Integer> wifiDelays = new ArrayList<>();
    private final List<Integer> mobileDelays = new ArrayList<>();

    /**
     * Eagerly created singleton returned by getInstance.
     */
    private final static DiagnoseManager INSTANCE = new DiagnoseManager();

    private Bitmap icon;
    private String networkName;
    private String ipAddress;
    private boolean connected;
    private boolean wifiLinked;
    private boolean internetOk;
    /**
     * started gates every measurement update: before setStarted(true), and after clear(), signal,
     * delay, device-count and sample updates are ignored.
     */
    private boolean started;

    private IspTypes.Isp mobileNetType = IspTypes.Isp.UNKNOWN;
    /**
     * The positive 100 is out of range for both signal mappings, so the level reads UN_KNOW until
     * a real reading arrives.
     */
    private int wifiSignalStrength = 100; // Wi-Fi 连接的信号强度， 负数
    private int mobileSignalStrength = 100; // 移动数据的信号强度，负数

    /**
     * WiFi 下连接的设备数量
     */
    private int wifiDevicesCount = INVALID_VALUE;
    /**
     * 路由器延迟
     */
    private int routerDelay = INVALID_VALUE;
    /**
     * Stored as the ping time beyond routerDelay; see updateBroadbandDelay.
     */
    private int broadbandDelay = INVALID_VALUE;
    private int stationDelay = INVALID_VALUE;
    /**
     * Estimates start at 0, not INVALID_VALUE, and clear() resets them to 0. computeDelay sets
     * them to INVALID_VALUE when no samples exist.
     */
    private int wifiDelayEstimate;
    private int mobileDelayEstimate;

    @NonNull
    public static DiagnoseManager getInstance() {
        return INSTANCE;
    }

    /**
     * Known ISP types give the last two characters of the enum name, and UNKNOWN gives "4G". Any
     * other type, neither known nor UNKNOWN, gives an empty string.
     */
    public static String getNetworkLabel(Context ctx) {
        IspTypes.Isp netType = NetworkMonitor.getIsp(ctx);
        if (NetworkMonitor.isKnownIsp(netType)) {
            return lastTwoChars(netType.name());
        } else if (netType == IspTypes.Isp.UNKNOWN) {
            // 如果这个类型未定义，返回 4G。
            return "4G";
        } else {
            return "";
        }
    }

    /**
     * 取字符串后2个字符.
     *
     * @param name 源字符串
     * @return 后2字符
     */
    private static String lastTwoChars(@NonNull String name) {
        // Precondition: name has at least two characters; otherwise substring gets a negative
        // index and throws StringIndexOutOfBoundsException.
        return name.substring(name.length() - 2);
    }

    public static String getInternetStatusText(Context ctx, boolean internetOk) {
        // Picks the success or failure tip string; ctx is dereferenced without a null check, so it
        // must not be null.
        return ctx.getString(internetOk ? R.string.activity_detect_internet_tips_conn_internet_success
                : R.string.activity_detect_internet_tips_conn_internet_fail);
    }

    public static String formatDataText(String carrier) {
        // A null or empty carrier reports mobile data as off; otherwise the carrier is appended
        // directly after the "on" label.
        return TextUtils.isEmpty(carrier) ? "数据流量：未开启" : "数据流量：已开启" + carrier;
    }

    /**
     * Thresholds: 1 and above (including the default of 100) is unknown, -69 to 0 is strong, -84
     * to -70 is normal, and -85 and below is weak. For example, -70 is normal because each test is
     * strict.
     */
    private static SignalLevel toWifiSignalLevel(int value) {
        if (value >= 1) {
            return SignalLevel.UN_KNOW;
        } else if (value > -70) {
            return SignalLevel.STRONG;
        } else if (value > -85) {
            return SignalLevel.NORMAL;
        } else {
            return SignalLevel.WEAK;
        }
    }

    /**
     * 通过公式获取对应的值，最大值（ -51 ）为满格为：4 级，其余类推
     *
     * @return 分为 4 个等级
     */
    private static SignalLevel toMobileSignalLevel(int value) {
        // Readings above -51 or below -113 are unknown. -96 to -51 is strong, -102 to -97 is
        // normal, and -113 to -103 is weak. Example: -97 fails "> -97" and lands in NORMAL.
        if (value > -51 || value < -113) {
            return SignalLevel.UN_KNOW;
        } else if (value > -97) {
            return SignalLevel.STRONG;
        } else if (value > -103) {
            return SignalLevel.NORMAL;
        } else {
            return SignalLevel.WEAK;
        }
    }

    public static String getWifiSsid(Activity activity) {
        String ssid = NetUtils.getNetworkId(activity, IspTypes.Isp.WIFI);
        // Falls back to "--" when no Wi-Fi network id is available.
        return TextUtils.isEmpty(ssid) ? "--" : ssid;
    }

    public static String formatWifiName(String ssid) {
        // Removes every double quote from the SSID before prefixing it; a null or empty SSID
        // reports Wi-Fi as not connected.
        return TextUtils.isEmpty(ssid) ? "WiFi：未连接" : "WiFi：" + ssid.replaceAll("\"", "");
    }

    /**
     * Receives the averaged ping delay for results whose key lies in the startDelayTest range (the
     * 1000s); the value is passed on, not stored.
     */
    public interface DelayListener {

        /**
         * 通知数据变化
         *
         * @param data 具体值
         */
        void onDelayResult(int data);
    }

    /**
     * 获取管理的 key
     *
     * @param type ping 类型
     * @return key
     */
    private int nextCallKey(PingType type) {
        // ROUTER pings take keys from the station counter (3000s) and STATION pings from the UDP
        // counter (5000s). onPingResult relies on exactly these ranges, so the two mappings must
        // change together.
        switch (type) {
            case ROUTER:
                stationPingKey++;
                return stationPingKey;
            case BROADBAND:
                broadbandPingKey++;
                return broadbandPingKey;
            default:
                udpSpeedKey++;
                return udpSpeedKey;
        }
    }

    /**
     * 检测网络连通性
     */
    public void startDelayTest(int udpTimeout, int pingTimeout) {
        // The key is incremented on the caller thread and captured before the task runs, so a
        // later call cannot change the key this task reports with. The first argument is forwarded
        // as the interface selector for doCheckNetConnect.
        netCheckKey++;
        final int netType = udpTimeout;
        final int callKey = netCheckKey;
        final int timeout = pingTimeout;
        DalvolinLog.info(TAG, String.format("[%s] - checkNetConnect netType=[%s], callKey=[%s]", MODULE_NAME, netType, callKey));
        // Returns immediately; the result arrives later through onPingResult with a key in the
        // 1000 range.
        ThreadHelper.execute("check-net-conn", () -> DiagnoseManager.doCheckNetConnect(netType, callKey, timeout));
    }

    /**
     * 获取 WiFi 下连接的设备数量
     */
    public void startWifiConnectDevices() {
        // A fresh key in the 2000 range, which onWifiConnectDevicesResult requires before it
        // stores a count.
        wifiDevicesKey++;
        final int callKey = wifiDevicesKey;
        DalvolinLog.info(TAG, String.format("[%s] - getWifiConnectDevices callKey=[%s]", MODULE_NAME, callKey));
        ThreadHelper.execute("wifi-conn-devices", () -> DiagnoseManager.doWifiConnectDevices(callKey));
    }

    /**
     * 启动 UDP 测速
     *
     * @param netType      网络类型
     * @param pingTimeout, 超时时间
     */
    public void startUdpSpeedDetect(NetType netType, int pingTimeout) {
        int callKey;
        if (netType == NetType.TYPE_WIFI) { //存储起始key base值以匹配WiFi的测速结果数组
            this.wifiSpeedKey += 1;
            callKey = this.wifiSpeedKey;
        } else { //存储起始key base值以匹配移动数据的测速结果数组
            this.mobileSpeedKey += 1;
            callKey = this.mobileSpeedKey;
        }
        DalvolinLog.info(TAG, String.format("[%s] - startUDPSpeedDetect DetectNetType=[%s], callKey=[%s]", MODULE_NAME, netType, callKey));
        // Copied into an effectively final local so the lambda can capture it.
        int finalCallKey = callKey;
        // Results are not pushed back. updateWifiDelayEstimate or updateMobileDelayEstimate must
        // be called later to fetch them under this key.
        ThreadHelper.execute("udp-speed-detect", () -> DiagnoseManager.doUdpSpeedDetect(netType, finalCallKey, pingTimeout));
    }

    /**
     * 启动 ping
     *
     * @param context 用于解析地址
     */
    public void startPing(@NonNull Context context, PingType type, int timeout) {
        // The context is captured by the background task for the gateway lookup in doPing.
        int key = nextCallKey(type);
        DalvolinLog.info(TAG, String.format("[%s] - startPing PingType=[%s], callKey=[%s]", MODULE_NAME, type, key));
        ThreadHelper.execute("ping", () -> DiagnoseManager.doPing(type, context, key, timeout));
    }

    /**
     * 获取路由器延迟时间
     *
     * @return 延迟时间，或 {@link #INVALID_VALUE}
     */
    public int getRouterDelay() {
        return routerDelay;
    }

    /**
     * 获取 WiFi 下连接的设备数量
     *
     * @return 设备数量，或 {@link #INVALID_VALUE}
     */
    public int getWifiDevicesCount() {
        return wifiDevicesCount;
    }

    /**
     * 获取宽带延迟时间
     *
     * @return 延迟时间，或 {@link #INVALID_VALUE}
     */
    public int getBroadbandDelay() {
        return broadbandDelay;
    }

    /**
     * 获取基站延迟时间
     *
     * @return 延迟时间，或 {@link #INVALID_VALUE}
     */
    public int getStationDelay() {
        return stationDelay;
    }

    /**
     * 获取 WiFi 延迟估计
     *
     * @return 延迟时间，或 {@link #INVALID_VALUE}
     */
    public int getWifiDelayEstimate() {
        return wifiDelayEstimate;
    }

    /**
     * 获取移动数据的延迟估计
     *
     * @return 延迟时间，或 {@link #INVALID_VALUE}
     */
    public int getMobileDelayEstimate() {
        return mobileDelayEstimate;
    }

    /**
     * 设置 WiFi 是否已连
     *
     * @param value 是否已连接
     */
    public void setWifiLinked(boolean value) {
        this.wifiLinked = value;
    }

    /**
     * 设置 WiFi 信号强度
     *
     * @param value 信号强度
     */
    public void setWifiSignalStrength(int value) {
        // Ignored before start or while frozen.
        if (started && !wifiSignalFrozen) {
            DalvolinLog.info(TAG, String.format("[%s] - setWifiSignalStrength=[%s]", MODULE_NAME, value));
            this.wifiSignalStrength = value;
        }
    }

    /**
     * 获取 wifi 的信号等级
     *
     * @return 等级
     */
    public SignalLevel getWifiSignalLevel() {
        return toWifiSignalLevel(wifiSignalStrength);
    }

    /**
     * 获取 Wi-Fi 的信号描述
     *
     * @param context Context
     * @return 描述
     */
    public String getWifiSignalText(Context context) {
        return getSignalLevelText(context, wifiSignalStrength, true);
    }

    /**
     * 获取移动数据的信号等级
     *
     * @return 等级
     */
    public SignalLevel getMobileSignalLevel() {
        return toMobileSignalLevel(mobileSignalStrength);
    }

    /**
     * 获取 mobile 的信号描述
     *
     * @param context Context
     * @return 描述
     */
    public String getMobileSignalText(Context context) {
        return getSignalLevelText(context, mobileSignalStrength, false);
    }

    /**
     * 设置移动数据信号强度
     *
     * @param value 信号强度
     */
    public void setMobileSignalStrength(int value) {
        // Gated by wifiSignalFrozen, the same flag that setWifiSignalStrength checks, so freezing
        // it also holds the mobile strength.
        if (started && !wifiSignalFrozen) {
            DalvolinLog.info(TAG, String.format("[%s] - setMobileNetSignalStrength=[%s]", MODULE_NAME, value));
            this.mobileSignalStrength = value;
        }
    }

    /**
     * 获取WiFi延迟均值
     *
     * @return 均值
     */
    public int getWifiDelay() {
        return average(wifiDelays);
    }

    /**
     * 获取移动数据延迟均值
     *
     * @return 均值
     */
    public int getMobileDelay() {
        return average(mobileDelays);
    }

    /**
     * 获取WiFi延迟数据集合
     *
     * @return 集合
     */
    public List<Integer> getWifiDelayList() {
        // Returns the internal list itself rather than a copy, so changes made by the caller alter
        // the stored samples and later averages.
        return wifiDelays;
    }

    /**
     * WiFi 延迟数据列表，超过阈值的元素个数
     *
     * @param max 阈值
     * @return 元素数量
     */
    public int getWifiDelayCountOver(int max) {
        return countGreaterThan(wifiDelays, max);
    }

    /**
     * 获取移动数据延迟数据集合
     *
     * @return 集合
     */
    public List<Integer> getMobileDelayList() {
        // Returns the internal list itself, as getWifiDelayList does.
        return mobileDelays;
    }

    /**
     * 取移动数据，超过某值的元素个数
     *
     * @param max 阈值
     * @return 元素数量
     */
    public int getMobileDelayCountOver(int max) {
        return countGreaterThan(mobileDelays, max);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isInternetOk() {
        return internetOk;
    }

    public boolean isWifiLinked() {
        return wifiLinked;
    }

    public String getMobileNetTypeLabel() {
        // Unlike getNetworkLabel, every type that is not known gives "4G", not only UNKNOWN.
        if (NetworkMonitor.isKnownIsp(mobileNetType)) {
            return lastTwoChars(mobileNetType.name());
        } else {
            // 如果这个类型未定义，返回 4G。
            return "4G";
        }
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setInternetOk(boolean internetOk) {
        this.internetOk = internetOk;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNetworkName(String name) {
        this.networkName = name;
    }

    /**
     * 设置移动数据的类型
     *
     * @param mobileNetType {@link IspTypes.Isp}
     */
    public void setMobileNetType(IspTypes.Isp mobileNetType) {
        DalvolinLog.info(TAG, String.format("[%s] - setMobileNetType mobileNetType=[%s]", MODULE_NAME, mobileNetType == null ? "null" : mobileNetType.name()));
        // A null type is logged but ignored, so the previous value is kept.
        if (mobileNetType != null) {
            this.mobileNetType = mobileNetType;
        }
    }

    /**
     * 冻结 UDP 测速结果的收集
     *
     * @param frozen 是否冻结
     */
    public void setDetectFrozen(boolean frozen) {
        this.detectFrozen = frozen;
    }

    /**
     * 冻结信号强度
     *
     * @param frozen 是否冻结
     */
    public void setWifiSignalFrozen(boolean frozen) {
        this.wifiSignalFrozen = frozen;
    }

    /**
     * 冻结 WiFi 下连接的设备数量
     *
     * @param frozen 是否冻结
     */
    public void setWifiDevicesFrozen(boolean frozen) {
        this.wifiDevicesFrozen = frozen;
    }

    /**
     * 冻结路由器延迟
     *
     * @param frozen 是否冻结
     */
    public void setRouterDelayFrozen(boolean frozen) {
        this.routerDelayFrozen = frozen;
    }

    /**
     * 冻结宽带延迟
     *
     * @param frozen 是否冻结
     */
    public void setBroadbandDelayFrozen(boolean frozen) {
        this.broadbandDelayFrozen = frozen;
    }

    /**
     * 冻结基站延迟
     *
     * @param frozen 是否冻结
     */
    public void setStationDelayFrozen(boolean frozen) {
        this.stationDelayFrozen = frozen;
    }

    /**
     * 冻结移动数据延迟（移动数据测速结果的收集）
     *
     * @param frozen 是否冻结
     */
    public void setMobileDelayFrozen(boolean frozen) {
        this.mobileDelayFrozen = frozen;
    }

    /**
     * 清除数据
     */
    public void clear() {
        // Once started is false, callbacks arriving afterwards are dropped until setStarted(true)
        // is called again. The key counters, connected, icon, ipAddress and networkName are not
        // reset here.
        started = false;

        wifiSignalFrozen = false;
        wifiDevicesFrozen = false;
        routerDelayFrozen = false;
        broadbandDelayFrozen = false;
        stationDelayFrozen = false;
        detectFrozen = false;
        mobileDelayFrozen = false;

        wifiLinked = false;
        internetOk = false;
        mobileNetType = IspTypes.Isp.UNKNOWN;

        wifiSignalStrength = 100;
        mobileSignalStrength = 100;

        wifiDevicesCount = INVALID_VALUE;
        routerDelay = INVALID_VALUE;
        broadbandDelay = INVALID_VALUE;
        stationDelay = INVALID_VALUE;

        wifiDelays.clear();
        mobileDelays.clear();
        wifiDelayEstimate = 0;
        mobileDelayEstimate = 0;
    }

    private void collectDetectResults(List<Integer> dest, NetType netType) {
        List<Integer> results = loadUdpDetectDelays(netType);
        // Results are fetched even when they will be discarded. They are appended only while
        // started is true, detectFrozen is false and, for mobile, mobileDelayFrozen is false.
        if (!results.isEmpty() && dest != null && started && !detectFrozen
                && !(netType == NetType.TYPE_MOBILE && mobileDelayFrozen)) {
            // 保存测速结果到结果集
            dest.addAll(results);
        }
    }

    /**
     * WiFi 延迟计算
     */
    public void updateWifiDelayEstimate() {
        collectDetectResults(wifiDelays, NetType.TYPE_WIFI);
        // The reference is routerDelay plus broadbandDelay, the hops already measured. Example:
        // samples averaging 40, with a router delay of 5 and a broadband delay of 10, give 25.
        wifiDelayEstimate = computeDelay(wifiDelays, routerDelay + broadbandDelay);
    }

    /**
     * 移动数据延迟计算
     */
    public void updateMobileDelayEstimate() {
        collectDetectResults(mobileDelays, NetType.TYPE_MOBILE);
        // For mobile, only the station delay is subtracted from the average.
        mobileDelayEstimate = computeDelay(mobileDelays, stationDelay);
    }

    public int getMaxDelayEstimate() {
        // Largest sample across both lists; INVALID_VALUE when both lists are empty.
        return Math.max(getMaxDelay(wifiDelays), getMaxDelay(mobileDelays));
    }

    private int getMaxDelay(List<Integer> delays) {
        if (delays == null || delays.isEmpty()) {
            return INVALID_VALUE;
        }
        // Starting at INVALID_VALUE works because collectDetectResults appends only the positive
        // values kept by loadUdpDetectDelays.
        int result = INVALID_VALUE;
        for (Integer v : delays) {
            if (result < v) {
                result = v;
            }
        }
        return result;
    }

    /**
     * 获取 UDP 测速结果
     *
     * @return 延迟列表
     */
    @NonNull
    private List<Integer> loadUdpDetectDelays(NetType netType) {
        // Uses the current counter value, which is the key of the latest startUdpSpeedDetect for
        // that network.
        final int netBaseKey = netType == NetType.TYPE_WIFI ? wifiSpeedKey : mobileSpeedKey;
        final List<Integer> result = new ArrayList<>();

        // 判断网络状态
        boolean networkNotReady = netType == NetType.TYPE_WIFI ? !NetworkMonitor.getInstance().isNetworkReady() : !NetworkMonitor.getInstance().isAvailable();
        // Wi-Fi readiness comes from NetworkMonitor and mobile availability from NetworkMonitor.
        // Either failing gives an empty list.
        if (networkNotReady) {
            return result;
        }

        String source = DalvolinVpnClient.getUDPSpeedDetectResult(netBaseKey);
        if (TextUtils.isEmpty(source)) return result;
        // The result is comma-separated. Non-positive entries are dropped, and a malformed token
        // stops parsing but keeps what was already parsed. Example: "12,0,30" gives [12, 30] and
        // "12,x,30" gives [12].
        String[] tokens = source.split(",");
        try {
            for (String token : tokens) {
                int n = Integer.parseInt(token);
                if (n > 0) {
                    result.add(n);
                }
            }
        } catch (IllegalArgumentException ignored) {
            /* Do nothing */
        }
        DalvolinLog.info(TAG, String.format("[%s] - getUdpDetectResult size=[%s], list=[%s]", MODULE_NAME, result.size(), result));
        return result;
    }

    void updateRouterDelay(int duration) {
        if (started && !routerDelayFrozen) {
            routerDelay = duration;
        }
    }

    void updateWifiDevicesCount(int count) {
        if (started && !wifiDevicesFrozen) {
            wifiDevicesCount = count;
        }
    }

    void updateStationDelay(int duration) {
        if (started && !stationDelayFrozen) {
            stationDelay = duration;
        }
    }

    void updateBroadbandDelay(int duration) {
        if (started && !broadbandDelayFrozen) {
            // Stored as the part beyond the router hop: a ping of 30 with a routerDelay of 8
            // stores 22. The router result must be stored first, because with routerDelay still
            // INVALID_VALUE the result is duration + 1.
            broadbandDelay = diffDelay(duration, routerDelay);
        }
    }

    public void onPingResult(int callKey, String result) { //进行关键词区分
        DalvolinLog.info(TAG, String.format("[%s] - onGetPingResult callKey=[%s], result=[%s]", MODULE_NAME, callKey, result));
        // Routes by key range. Keys in the 1000s go to listeners without being stored. The 3000s
        // set routerDelay and the 4000s set broadbandDelay, both only when NetworkMonitor reports
        // the network ready. Keys of 5000 and above set stationDelay only when the network is
        // available. Keys in the 2000s match no branch here.
        if (callKey >= ROUTER_KEY_BASE && callKey < WIFI_DEVICES_KEY_BASE) {
            // 延迟
            notifyListeners(parsePingResult(result));
        } else if (callKey >= STATION_KEY_BASE && callKey < BROADBAND_KEY_BASE
                && NetworkMonitor.getInstance().isNetworkReady()) {
            // 路由器
            updateRouterDelay(parsePingResult(result));
        } else if (callKey >= BROADBAND_KEY_BASE && callKey < UDP_KEY_BASE
                && NetworkMonitor.getInstance().isNetworkReady()) {
            // 宽带
            updateBroadbandDelay(parsePingResult(result));
        } else if (callKey >= UDP_KEY_BASE
                && NetworkMonitor.getInstance().isAvailable()) {
            // 基站
            updateStationDelay(parsePingResult(result));
        }
    }

    public void onWifiConnectDevicesResult(final int callKey, final int result) {
        DalvolinLog.info(TAG, String.format("[%s] - onGetWifiConnectDevices callKey=[%s], result=[%s]", MODULE_NAME, callKey, result));
        // Counts are dropped entirely while the network is not ready.
        if (!NetworkMonitor.getInstance().isNetworkReady()) {
            return;
        }
        if (callKey >= WIFI_DEVICES_KEY_BASE && callKey < STATION_KEY_BASE) {
            // Counts below MIN_SAMPLES are raised to it, so 0 becomes 2 while 5 stays 5.
            updateWifiDevicesCount(result < MIN_SAMPLES ? MIN_SAMPLES : result);
        }
    }

    private void notifyListeners(int data) {
        // Iterates over the list returned by cloneAllObservers; a null list means no listener is
        // notified.
        List<DiagnoseManager.DelayListener> list = cloneAllObservers();
        if (list != null) {
            for (DiagnoseManager.DelayListener li : list) {
                li.onDelayResult(data);
            }
        }
    }

    private static int parsePingResult(String source) {
        // The fallback is drawn before parsing and returned for empty input or when no token is
        // positive. Otherwise the mean of the positive tokens is rounded: "10,0,21" sums to 31
        // over 2 tokens and gives 16.
        int fallback = UiUtils.randomInt(2, 5);
        if (TextUtils.isEmpty(source)) return fallback;
        String[] tokens = source.split(",");
        int sum = 0;
        int count = 0;
        try {
            for (String token : tokens) {
                int n = Integer.parseInt(token);
                if (n > 0) {
                    sum += n;
                    ++count;
                }
            }
        } catch (IllegalArgumentException e) {
            // 解析出错时，使用已解析部分的结果
            DalvolinLog.error("", "", e);
        }
        if (count == 0) {
            return fallback;
        }
        DalvolinLog.info(TAG, String.format("[%s] - processPingResult totalDelay=[%s], times=[%s]", MODULE_NAME, sum, count));
        return Math.round(1F * sum / count);
    }

    private static void doWifiConnectDevices(int callKey) {
        NetUtils.InterfaceInfo info = NetUtils.findInterfaceInfo(0);
        if (info == null || TextUtils.isEmpty(info.address)) {
            return;
        }
        // Interface 0's address and prefix length are joined in CIDR form for the device scan.
        String source = info.address + "/" + info.prefixLength;
        DalvolinVpnClient.startWifiConnectDevicesDetect(callKey, source);
    }

    private static void doUdpSpeedDetect(NetType pingType, int key, int pingTimeout) {
        String source = "";
        // The interface index is the NetType ordinal; if there is no address, no detection starts.
        NetUtils.InterfaceInfo info = NetUtils.findInterfaceInfo(pingType.ordinal());
        if (info == null || TextUtils.isEmpty(info.address)) {
            return;
        }
        String target = "";
        String ip = DiagnoseManager.pickRandom(SundryConfigLoader.config.getUdpIps());
        try {
            // A resolution failure is logged and leaves target empty, which ends the task at the
            // check below.
            target = NetUtils.resolveHost(ip);
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
        }
        // The source stays empty for mobile, so only the Wi-Fi probe is bound to the interface
        // address.
        if (pingType == NetType.TYPE_WIFI) {
            source = info.address;
        }
        if (TextUtils.isEmpty(target)) {
            return;
        }
        DalvolinVpnClient.startUDPSpeedDetect(key, source, target, pingTimeout);
    }

    private static void doCheckNetConnect(int intType, int key, int timeout) {
        NetUtils.InterfaceInfo info = NetUtils.findInterfaceInfo(intType);
        if (info == null || TextUtils.isEmpty(info.address)) {
            return;
        }

        String ip;
        // Type 1 probes a UDP host with no source address; any other type probes a ping host bound
        // to the interface's address.
        if (intType == 1) {
            ip = DiagnoseManager.pickRandom(SundryConfigLoader.config.getUdpIps());
        } else {
            ip = DiagnoseManager.pickRandom(SundryConfigLoader.config.getPingIps());
        }
        // 获取IP
        ip = NetUtils.resolveIpv4Host(ip);
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        DalvolinVpnClient.startPing(key, intType == 1 ? "" : info.address, ip, timeout);
    }

    private static void doPing(PingType type, Context context, int key, int timeout) {
        String source = "";
        String target = "";
        // STATION probes look up interface 1, while ROUTER and BROADBAND use interface 0 and bind
        // to its address. The interface must have an address even for STATION, whose source stays
        // empty.
        NetUtils.InterfaceInfo info = NetUtils.findInterfaceInfo(type == PingType.STATION ? 1 : 0);
        if (info == null || TextUtils.isEmpty(info.address)) return;
        switch (type) {
            case ROUTER:
                source = info.address;
                // The router ping targets the gateway address reported by NetUtils.
                target = NetUtils.getGatewayAddress(context);
                break;
            case BROADBAND:
                source = info.address;
                String ip = DiagnoseManager.pickRandom(SundryConfigLoader.config.getPingIps());
                target = NetUtils.resolveIpv4Host(ip);
                break;
            case STATION:
                source = "";
                String udp = DiagnoseManager.pickRandom(SundryConfigLoader.config.getUdpIps());
                target = NetUtils.resolveIpv4Host(udp);
                break;
        }
        // An empty target, from an unresolved host or a missing gateway, means no ping is started.
        if (TextUtils.isEmpty(target)) return;
        DalvolinVpnClient.startPing(key, source, target, timeout);
    }
}
