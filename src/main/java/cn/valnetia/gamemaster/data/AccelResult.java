/*
 * Carries the measured outcome of accelerating one game: a return code, labels, and figures such
 * as delay, loss rate, lag count and acceleration percentage. Its identity is a key built in the
 * constructor from the package name, plus the server name when one is given. equals and hashCode
 * use only that key, so two results for the same package and server are equal whatever their
 * figures. describe renders every field as comma-separated name=value pairs ending in ";;".
 */
package cn.valnetia.gamemaster.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalvolin.common.CommonUtils;

/**
 * 游戏加速结果
 */
public class AccelResult {

    private final int returnCode;
    private int avgTimeDelay;
    private int packetLossRate;
    private int accMode;
    private int lagCount;
    private int pctOfAcce;
    private String iconUrl;
    @NonNull
    private final String appLabel;
    @Nullable
    private final String serverName;
    @NonNull
    private final String packageName;
    @NonNull
    private final String key;

    public AccelResult(int returnCode, @NonNull String appLabel, @Nullable String serverName,
                       @NonNull String packageName, int pctOfAcce, int avgTimeDelay,
                       int packetLossRate, int accMode, int lagCount, String iconUrl) {
        this.returnCode = returnCode;
        this.appLabel = appLabel;
        this.serverName = serverName;
        this.packageName = packageName;
        // Example: package "com.a" with server "HK" gives key "com.a_HK"; a null or empty server
        // gives just "com.a".
        if (!TextUtils.isEmpty(serverName)) {
            this.key = packageName + "_" + serverName;
        } else {
            this.key = packageName;
        }
        this.pctOfAcce = pctOfAcce;
        this.avgTimeDelay = avgTimeDelay;
        this.packetLossRate = packetLossRate;
        this.accMode = accMode;
        this.lagCount = lagCount;
        this.iconUrl = iconUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AccelResult)) {
            return false;
        }
        AccelResult other = (AccelResult) o;
        // Only the derived key is compared; return code, labels, figures and icon play no part.
        return CommonUtils.isEqual(this.key, other.key);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same key, so results can be used in hash sets and maps
        // keyed by package and server.
        return key.hashCode();
    }

    public int getReturnCode() {
        return returnCode;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public int getPctOfAcce() {
        return pctOfAcce;
    }

    public int getAvgTimeDelay() {
        return avgTimeDelay;
    }

    public int getPacketLossRate() {
        return packetLossRate;
    }

    public int getAccMode() {
        return accMode;
    }

    public int getLagCount() {
        return lagCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Example output:
     * "ReturnCode=0,appLabel=X,Packagename=p,PCTOfAcce=50,LagCount=1,PacketLossRate=2,AvgTimeDelay=30,AccMode=1;;";
     * serverName and IconUrl pairs appear only when non-empty.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("ReturnCode").append("=").append(returnCode).append(",");
        sb.append("appLabel").append("=").append(appLabel);
        // The comma after appLabel is appended separately below, so the separators stay correct
        // whether or not serverName is printed.
        if (!TextUtils.isEmpty(serverName)) {
            sb.append(",").append("serverName").append("=").append(serverName);
        }
        sb.append(",");
        sb.append("Packagename").append("=").append(packageName).append(",");
        sb.append("PCTOfAcce").append("=").append(pctOfAcce).append(",");
        sb.append("LagCount").append("=").append(lagCount).append(",");
        sb.append("PacketLossRate").append("=").append(packetLossRate).append(",");
        sb.append("AvgTimeDelay").append("=").append(avgTimeDelay).append(",");
        sb.append("AccMode").append("=").append(accMode);
        if (!TextUtils.isEmpty(iconUrl)) {
            sb.append(",");
            sb.append("IconUrl").append("=").append(iconUrl);
        }
        sb.append(";;");
        return sb.toString();
    }
}
