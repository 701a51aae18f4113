package cn.valnetia.gamemaster.download.apk;

/**
 * What a download directory's "record.info" holds (written as JSON by the downloaders), so a
 * download started from a web page can be rebuilt after a restart.
 */
public class DownloadRecord {
    public String appLabel;
    public String packageName;
    public String appIconUrl;
    public String downloadUrl;
    public String fileName;
    public int versionCode;
    public String md5;
    /** "update" for an update, otherwise a download. */
    public String type;
    public int bitFlag;

    public DownloadRecord(String appLabel, String packageName, String appIconUrl, String downloadUrl,
                          String fileName, int versionCode, String md5, String type, int bitFlag) {
        this.appLabel = appLabel;
        this.packageName = packageName;
        this.appIconUrl = appIconUrl;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.versionCode = versionCode;
        this.md5 = md5;
        this.type = type;
        this.bitFlag = bitFlag;
    }
}
