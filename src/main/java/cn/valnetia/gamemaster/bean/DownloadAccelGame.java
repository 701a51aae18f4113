/*
 * Describes the APK download for one game, either read from the pkg object of a game entry or
 * built in code. It holds the URL, version code and name, size and MD5, plus an optional
 * differential update package with its own version, size, URL, MD5 and display texts. Only
 * fileName and fromWeb can change after construction; every other field is final. The six-argument
 * constructor fills the differential fields with false, 0 and empty strings, while the full
 * constructor takes them all as arguments.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * DisplayGame里的pkg节点
 *
 * <p>
 * {
 * "url":"http://www.baidu.com/aaa.apk",
 * "verName":"1.00.12",
 * "verCode":1234,
 * "size":173214,
 * "md5":"xxxxxxxxxxxxxxxxxx"
 * }
 */
public class DownloadAccelGame {

    private static final String DOWNLOAD_KEY = "download";
    /**
     * 下载地址
     */
    @SerializedName("url")
    @NonNull
    private final String downloadUrl;
    /**
     * 游戏APK的版本号代码。
     * 每个APK的版本号代码都不一样。
     */
    @SerializedName("verCode")
    private final int versionCode;
    /**
     * 版本名称。
     */
    @SerializedName("verName")
    @NonNull
    private final String versionName;
    /**
     * APK 字节数。
     */
    @SerializedName("size")
    private final long apkSize;
    /**
     * md5
     */
    @SerializedName("md5")
    @Nullable
    private final String md5;
    /**
     * 下载APK的文件名
     */
    private String fileName;
    /**
     * 是否来自网页
     */
    private boolean fromWeb;
    /**
     * No constructor or setter here assigns it, so objects built in code report 0.
     */
    @SerializedName("vendor")
    private int vendor;
    /**
     * 是否有差分升级
     */
    @SerializedName("hasUpdatePackage")
    private final boolean hasUpdatePackage;
    /**
     * 差分升级包版本号
     */
    @SerializedName("newVersionCode")
    private final long newVersionCode;
    /**
     * 差分升级包大小
     */
    @SerializedName("newSize")
    private final long newSize;
    /**
     * 差分升级包下载地址
     */
    @SerializedName("newUrl")
    private final String newUrl;
    /**
     * 差分升级包md5值
     */
    @SerializedName("newMd5")
    private final String newMd5;
    /**
     * 差分升级包标题
     */
    @SerializedName("newMainTitle")
    private final String newMainTitle;
    /**
     * 差分升级包副标题
     */
    @SerializedName("newSubTitle")
    private final String newSubTitle;
    /**
     * 差分升级包更新描述
     */
    @SerializedName("newDescription")
    private final String newDescription;
    /**
     * 差分升级包更新教程
     */
    @SerializedName("newTutorialUrl")
    private final String newTutorialUrl;

    /**
     * Used for downloads without a differential package; createGameForWebDownload calls it with an
     * empty version name and size 0. isHasUpdatePackage is then false, the new* getters return
     * empty strings rather than null, and vendor and fromWeb stay 0 and false until set.
     */
    public DownloadAccelGame(String downloadUrl, int versionCode, String versionName, long apkSize,
                             String md5, String fileName) {
        this.downloadUrl = downloadUrl;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkSize = apkSize;
        this.md5 = md5;
        this.fileName = fileName;
        this.hasUpdatePackage = false;
        this.newVersionCode = 0L;
        this.newSize = 0L;
        this.newUrl = "";
        this.newMd5 = "";
        this.newMainTitle = "";
        this.newSubTitle = "";
        this.newDescription = "";
        this.newTutorialUrl = "";
    }

    /**
     * Takes every field except vendor and fromWeb; nothing here checks that hasUpdatePackage
     * agrees with the new* values passed alongside it.
     */
    public DownloadAccelGame(String downloadUrl, int versionCode, String versionName, long apkSize, String md5,
                             String fileName, boolean hasUpdatePackage, long newVersionCode, long newSize,
                             String newUrl, String newMd5, String newMainTitle, String newSubTitle,
                             String newDescription, String newTutorialUrl
    ) {
        this.downloadUrl = downloadUrl;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkSize = apkSize;
        this.md5 = md5;
        this.fileName = fileName;
        this.hasUpdatePackage = hasUpdatePackage;
        this.newVersionCode = newVersionCode;
        this.newSize = newSize;
        this.newUrl = newUrl;
        this.newMd5 = newMd5;
        this.newMainTitle = newMainTitle;
        this.newSubTitle = newSubTitle;
        this.newDescription = newDescription;
        this.newTutorialUrl = newTutorialUrl;
    }

    /**
     * 0 when built by the web factory, where the size is not known.
     */
    public long getApkSize() {
        return apkSize;
    }

    @NonNull
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * May be null or empty; DisplayGame.getDownloadApkFileName then derives a name from the
     * package name and URL.
     */
    public String getFileName() {
        return fileName;
    }

    @Nullable
    public String getMd5() {
        return md5;
    }

    public String getNewDescription() {
        return newDescription;
    }

    public String getNewMainTitle() {
        return newMainTitle;
    }

    public String getNewMd5() {
        return newMd5;
    }

    public long getNewSize() {
        return newSize;
    }

    public String getNewSubTitle() {
        return newSubTitle;
    }

    public String getNewTutorialUrl() {
        return newTutorialUrl;
    }

    public String getNewUrl() {
        return newUrl;
    }

    public long getNewVersionCode() {
        return newVersionCode;
    }

    public int getVendor() {
        return vendor;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Marked non-null, but objects built by the web factory hold an empty string.
     */
    @NonNull
    public String getVersionName() {
        return versionName;
    }

    /**
     * Both constructors leave this false; it becomes true only through setFromWeb, which
     * createGameForWebDownload calls.
     */
    public boolean isFromWeb() {
        return fromWeb;
    }

    /**
     * The differential getters carry data when this is true; objects from the six-argument
     * constructor report false, and those getters then return 0 or empty strings.
     */
    public boolean isHasUpdatePackage() {
        return hasUpdatePackage;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFromWeb(boolean fromWeb) {
        this.fromWeb = fromWeb;
    }

    /**
     * Prints every field except vendor, including the URLs and MD5 values.
     */
    @Override
    public String toString() {
        return "DownloadAccelGame{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", apkSize=" + apkSize +
                ", md5='" + md5 + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fromWeb=" + fromWeb +
                ", hasUpdatePackage=" + hasUpdatePackage +
                ", newVersionCode=" + newVersionCode +
                ", newSize=" + newSize +
                ", newUrl='" + newUrl + '\'' +
                ", newMd5='" + newMd5 + '\'' +
                ", newMainTitle='" + newMainTitle + '\'' +
                ", newSubTitle='" + newSubTitle + '\'' +
                ", newDescription='" + newDescription + '\'' +
                ", newTutorialUrl='" + newTutorialUrl + '\'' +
                '}';
    }
}
