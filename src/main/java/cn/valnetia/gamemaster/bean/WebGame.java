package cn.valnetia.gamemaster.bean;

/**
 * 提供给 H5 游戏页的游戏状态（已安装、下载中等），由 Gson 序列化为 JSON
 */
public class WebGame {

    public final String gameId;
    public final String packageName;
    public final String appLabel;
    public final int bitFlag;
    public final int verCode;
    /** The game's status ordinal on the page (e.g. 15 while it is accelerated). */
    public final int status;

    public WebGame(String gameId, String packageName, String appLabel, int bitFlag, int verCode, int status) {
        this.gameId = gameId;
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.bitFlag = bitFlag;
        this.verCode = verCode;
        this.status = status;
    }
}
