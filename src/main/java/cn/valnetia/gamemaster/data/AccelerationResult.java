/*
 * Holds one game's acceleration outcome: return code, app identity, quality figures such as delay,
 * packet loss and lag count, mode, icon link, delay series and time. It can flatten all of this
 * into one text record. Identity comes from a key built once in the constructor from the package
 * name and the optional server name. equals and hashCode use only that key, so two results for the
 * same package and server count as equal whatever their figures. The three delay strings are the
 * only non-final fields, and their setters can fill them in after construction, before serialize
 * is called.
 */
package cn.valnetia.gamemaster.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

public class AccelerationResult {

    /**
     * 应答码
     */
    private final int returnCode;

    /**
     * 应用名称
     */
    @NonNull
    private final String appLabel;

    /**
     * 服务器名
     */
    @Nullable
    private final String serverName;

    /**
     * 包名
     */
    @NonNull
    private final String packageName;

    /**
     * 键
     */
    @NonNull
    private final String key;

    /**
     * Passed through unchanged from the constructor; serialize writes it right after the package
     * name under the PCTOfAcce tag.
     */
    private final int pctOfAcc;

    /**
     * 平均时延
     */
    private final int avgTimeDelay;

    /**
     * 丢包率
     */
    private final int packetLossRate;

    /**
     * 加速模式
     */
    private final int accMode;

    /**
     * 卡顿次数
     */
    private final int lagCount;

    /**
     * 图标链接
     */
    private final String iconUrl;

    /**
     * 加速后延迟数组
     */
    private String afterDelayArray;

    /**
     * 加速前延迟数组
     */
    private String beforeDelayArray;

    /**
     * 时延差平均值
     */
    private String avgDelayInterval;

    /**
     * 加速时间
     */
    private final long accTime;

    /**
     * Tag names written before KEY_VALUE_SEPARATOR in the text that serialize builds; changing any
     * spelling, including case, changes that text.
     */
    static final String KEY_LAG_COUNT = "LagCount";
    static final String KEY_ICON_URL = "IconUrl";
    static final String KEY_AFTER_DELAY_ARRAY = "afterDelayArray";
    static final String KEY_BEFORE_DELAY_ARRAY = "beforDelayArray";
    static final String KEY_AVG_DELAY_INTERVAL = "avgDelayInterval";
    static final String KEY_ACC_TIME = "accTime";

    /**
     * A record is a comma-separated run of tag=value pairs closed by ';;', so several records can
     * sit end to end in one string and still be told apart.
     */
    static final String ENTRY_SEPARATOR = ";;";
    static final String KEY_VALUE_SEPARATOR = "=";
    static final String FIELD_SEPARATOR = ",";
    static final String KEY_RETURN_CODE = "ReturnCode";
    static final String KEY_APP_LABEL = "appLabel";
    static final String KEY_SERVER_NAME = "serverName";
    static final String KEY_PACKAGE_NAME = "Packagename";
    static final String KEY_PCT_OF_ACC = "PCTOfAcce";
    static final String KEY_AVG_TIME_DELAY = "AvgTimeDelay";
    static final String KEY_PACKET_LOSS_RATE = "PacketLossRate";
    static final String KEY_ACC_MODE = "AccMode";

    /**
     * Stores every argument as given; the only derived value is key.
     */
    public AccelerationResult(
            int returnCode,
            @NonNull String appLabel,
            @Nullable String serverName,
            @NonNull String packageName,
            int pctOfAcc,
            int avgTimeDelay,
            int packetLossRate,
            int accMode,
            int lagCount,
            String iconUrl,
            @Nullable String afterDelayArray,
            @Nullable String beforeDelayArray,
            @Nullable String avgDelayInterval,
            long accTime) {
        super();
        this.returnCode = returnCode;
        this.appLabel = appLabel;
        this.serverName = serverName;
        this.packageName = packageName;
        // Key is the package name alone when serverName is null or empty, otherwise package and
        // server joined by an underscore: package "p" with server "hk1" gives "p_hk1", and with
        // server "" it gives "p".
        this.key = TextUtils.isEmpty(serverName) ? packageName : packageName + "_" + serverName;
        this.pctOfAcc = pctOfAcc;
        this.avgTimeDelay = avgTimeDelay;
        this.packetLossRate = packetLossRate;
        this.accMode = accMode;
        this.lagCount = lagCount;
        this.iconUrl = iconUrl;
        this.afterDelayArray = afterDelayArray;
        this.beforeDelayArray = beforeDelayArray;
        this.avgDelayInterval = avgDelayInterval;
        this.accTime = accTime;
    }

    public int getAccMode() {
        return this.accMode;
    }

    public long getAccTime() {
        return accTime;
    }

    public String getAfterDelayArray() {
        return this.afterDelayArray;
    }

    public @NonNull String getAppLabel() {
        return this.appLabel;
    }

    public String getAvgDelayInterval() {
        return this.avgDelayInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AccelerationResult)) {
            return false;
        }
        AccelerationResult other = (AccelerationResult)o;
        // Only the key is compared, so appLabel, the figures and the delay strings play no part in
        // equality.
        return CommonUtils.isStringEqual(this.key, other.key);
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both rest on key alone; key is non-null whenever
        // packageName is, since both branches of its construction yield a string.
        return this.key.hashCode();
    }

    public int getAvgTimeDelay() {
        return this.avgTimeDelay;
    }

    public String getBeforeDelayArray() {
        return this.beforeDelayArray;
    }

    public @NonNull String getKey() {
        return this.key;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public int getLagCount() {
        return this.lagCount;
    }

    public @NonNull String getPackageName() {
        return this.packageName;
    }

    public int getPacketLossRate() {
        return this.packetLossRate;
    }

    public int getReturnCode() {
        return this.returnCode;
    }

    public @Nullable String getServerName() {
        return this.serverName;
    }

    /**
     * Builds one record in a fixed order: ReturnCode, appLabel, optional serverName, Packagename,
     * PCTOfAcce, LagCount, PacketLossRate, AvgTimeDelay, AccMode, optional IconUrl, optional delay
     * group, then accTime and ';;'. For example, code 0, label "G", no server, package "p", pct
     * 30, lag 2, loss 1, delay 40, mode 1, no icon, no interval and time 1000 give
     * "ReturnCode=0,appLabel=G,Packagename=p,PCTOfAcce=30,LagCount=2,PacketLossRate=1,AvgTimeDelay=40,AccMode=1,accTime=1000;;".
     */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append(KEY_RETURN_CODE).append(KEY_VALUE_SEPARATOR).append(returnCode);
        sb.append(FIELD_SEPARATOR)
            .append(KEY_APP_LABEL).append(KEY_VALUE_SEPARATOR).append(appLabel);
        // A null or empty server name is left out entirely rather than written with an empty
        // value, matching how key treats it.
        if (!TextUtils.isEmpty(serverName)) {
            sb.append(FIELD_SEPARATOR)
                .append(KEY_SERVER_NAME).append(KEY_VALUE_SEPARATOR).append(serverName);
        }
        sb.append(FIELD_SEPARATOR)
            .append(KEY_PACKAGE_NAME).append(KEY_VALUE_SEPARATOR).append(packageName);
        sb.append(FIELD_SEPARATOR)
            .append(KEY_PCT_OF_ACC).append(KEY_VALUE_SEPARATOR).append(pctOfAcc);
        sb.append(FIELD_SEPARATOR)
            .append(KEY_LAG_COUNT).append(KEY_VALUE_SEPARATOR).append(this.lagCount);
        sb.append(FIELD_SEPARATOR)
            .append(KEY_PACKET_LOSS_RATE).append(KEY_VALUE_SEPARATOR).append(this.packetLossRate);
        sb.append(FIELD_SEPARATOR)
            .append(KEY_AVG_TIME_DELAY).append(KEY_VALUE_SEPARATOR).append(this.avgTimeDelay);
        sb.append(FIELD_SEPARATOR)
            .append(KEY_ACC_MODE).append(KEY_VALUE_SEPARATOR).append(this.accMode);
        // The icon link likewise appears only when it is non-empty.
        if (!TextUtils.isEmpty(this.iconUrl)) {
            sb.append(FIELD_SEPARATOR).append(KEY_ICON_URL).append(KEY_VALUE_SEPARATOR).append(this.iconUrl);
        }
        // Whether the delay group is written depends on avgDelayInterval alone. When it is
        // non-empty, all three tags are written, and a null array is appended by StringBuilder as
        // the text null. When it is empty, none of the three tags is written, even if the arrays
        // are set.
        if (!TextUtils.isEmpty(this.avgDelayInterval)) {
            sb.append(FIELD_SEPARATOR)
                .append(KEY_AFTER_DELAY_ARRAY).append(KEY_VALUE_SEPARATOR).append(this.afterDelayArray);
            sb.append(FIELD_SEPARATOR)
                .append(KEY_BEFORE_DELAY_ARRAY).append(KEY_VALUE_SEPARATOR).append(this.beforeDelayArray);
            sb.append(FIELD_SEPARATOR)
                .append(KEY_AVG_DELAY_INTERVAL).append(KEY_VALUE_SEPARATOR).append(this.avgDelayInterval);
        }
        // accTime is written unconditionally and last, so every record ends with accTime=value;;.
        sb.append(FIELD_SEPARATOR).append(KEY_ACC_TIME).append(KEY_VALUE_SEPARATOR).append(this.accTime);
        sb.append(ENTRY_SEPARATOR);
        return sb.toString();
    }

    public int getPctOfAcc() {
        return pctOfAcc;
    }

    /**
     * This setter and its two siblings change what serialize emits afterward, but not equality.
     * Setting this array has no effect on the text while avgDelayInterval is empty.
     */
    public void setAfterDelayArray(String afterDelayArray) {
        this.afterDelayArray = afterDelayArray;
    }

    /**
     * This value decides whether the delay group is serialized at all; setting it to null or empty
     * drops all three delay tags.
     */
    public void setAvgDelayInterval(String avgDelayInterval) {
        this.avgDelayInterval = avgDelayInterval;
    }

    public void setBeforeDelayArray(String beforeDelayArray) {
        this.beforeDelayArray = beforeDelayArray;
    }

}
