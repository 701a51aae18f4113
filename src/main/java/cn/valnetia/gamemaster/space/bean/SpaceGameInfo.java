/*
 * Combines one space game entry with an optional display record and optional icon info into one
 * object that serves as both a downloadable and an accelerable game. Identity comes from the space
 * game's first package name, or from the display record when no space game is given. Acceleration
 * settings, server locations and names are delegated to the icon info. Labels, icon URL and unique
 * id come from the display record, each with a fixed default when absent. Status is stored here
 * and mirrored into the display record, which wins on read. Installed-space and importable info
 * are only held for callers.
 */
package cn.valnetia.gamemaster.space.bean;

import android.app.Activity;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.data.InstalledAppList;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.ui.accpretreat.PretreatmentMode;

import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.data.AddSpaceAccelStrategy;
import com.dalvolin.common.CommonUtils;

import java.util.List;
import java.util.Map;

public class SpaceGameInfo implements GameInfo, AccelGameInfo {
    /**
     * Set once in the constructor and may be null; getPackageName, getGameUid and the need*
     * methods check for null before reading it.
     */
    private final SpaceGames.SpaceGame spaceGame;
    private DisplayGame displayGame;
    /**
     * Starts at DOWNLOAD and is returned by getSpaceGameStatus only while no display record is
     * attached.
     */
    private SpaceGameStatus spaceGameStatus = SpaceGameStatus.DOWNLOAD;
    private GameIconInfo gameIconInfo;
    @Nullable
    private PackageInfo installedSpaceInfo;
    @Nullable
    private InstalledAppList.InstalledInfo importableInfo;

    public SpaceGameInfo(SpaceGames.SpaceGame spaceGame) {
        this.spaceGame = spaceGame;
    }

    public boolean isImportable() {
        // Importable only when import info for the installed app is present.
        return null != importableInfo;
    }


    /**
     * @return 无图标信息时由包名生成
     */
    @Nullable
    public String getPackageNameSuffix() {
        // Without icon info the value is derived by passing the package name through
        // AddSpaceAccelStrategy.appendSpaceSuffix; with icon info, its stored package name is
        // returned unchanged.
        if (null == gameIconInfo) {
            final String packageName = getPackageName();
            return null == packageName ? null : AddSpaceAccelStrategy.appendSpaceSuffix(packageName);
        }
        return gameIconInfo.getPackageName();
    }

    /**
     * @return 空间游戏返回包名
     */
    @Override
    public String getPackageName() {
        if (null == spaceGame && null == displayGame) return null;
        // The space game wins over the display record. If the space game's package list is null or
        // empty, the result is null even when the display record has a package name; with several
        // entries the first is used.
        if (null != spaceGame) {
            if (null != spaceGame.getPkgNames() && spaceGame.getPkgNames().size() > 0) {
                return spaceGame.getPkgNames().get(0);
            }
            return null;
        }
        return displayGame.getPackageName();
    }

    /**
     * @return 当前游戏ID
     */
    @Override
    public String getGameUid() {
        // Empty string rather than null when no space game is set.
        return spaceGame == null ? "" : spaceGame.getGameId();
    }

    /**
     * @return 游戏发行地区， {@link RegionType}
     */
    @Override
    public RegionType getGameKind() {
        return gameIconInfo == null ? null : gameIconInfo.getGameKind();
    }


    /**
     * @return 是否正在进行手动加速
     */
    public boolean isAccel() {
        return gameIconInfo != null && gameIconInfo.isAccelRunning();
    }

    @Override
    public void setAccel(boolean hasAccStartClick, boolean predispatchIfNeeded) {
        // Without icon info the call is dropped; the other setters that delegate to icon info
        // behave the same way.
        if (gameIconInfo != null) {
            gameIconInfo.setAccel(hasAccStartClick, predispatchIfNeeded);
        }
    }

    @Override
    public void setAccPretreatmentMode(@NonNull PretreatmentMode mode, Activity activity) {
        // Passes this wrapper, not the underlying records, to the mode; the activity is only
        // forwarded.
        mode.prepare(activity, this);
    }

    /**
     * @return 是否允许加速
     */
    @Override
    public int isAllowAccel() {
        // Returns 0 when there is no icon info.
        return gameIconInfo == null ? 0 : gameIconInfo.isAllowAccel();
    }

    /**
     * @param onAccPrepare 设置是否准备加速
     */
    @Override
    public void setOnAccStartPrepare(boolean onAccPrepare) {
        if (gameIconInfo != null) {
            gameIconInfo.setOnAccStartPrepare(onAccPrepare);
        }
    }

    /**
     * @return 历史地址
     */
    @Override
    public Map<String, GameServerLocation> getGameServerLocationMap() {
        return gameIconInfo == null ? null : gameIconInfo.getGameServerLocationMap();
    }

    /**
     * 设置游戏的网络加速地址
     *
     * @param location    {@link GameServerLocation}
     * @param saveHistory 是否保存到历史地址中
     */
    @Override
    public void addGameServerLocation(@Nullable GameServerLocation location, boolean saveHistory) {
        if (gameIconInfo != null) {
            gameIconInfo.addGameServerLocation(location, saveHistory);
        }
    }

    /**
     * @return 获取游戏服务器名称
     */
    @Override
    public List<String> getGameServerNameList() {
        return gameIconInfo == null ? null : gameIconInfo.getGameServerNameList();
    }

    /**
     * @return 上次加速的地区，[GameServerLocation]
     */
    @Override
    @Nullable
    public GameServerLocation getGameServerLocation() {
        return gameIconInfo == null ? null : gameIconInfo.getGameServerLocation();
    }

    /**
     * @return 游戏名
     */
    @Override
    public String getGameName() {
        // Returns an empty string when absent, unlike getIconUrl, getServerName, getServerEnName
        // and getTips, which return null.
        return gameIconInfo == null ? "" : gameIconInfo.getGameName();
    }

    /**
     * @return 游戏图标url
     */
    @Override
    public String getIconUrl() {
        return gameIconInfo == null ? null : gameIconInfo.getIconUrl();
    }

    /**
     * @return 服务器名称
     */
    @Override
    public String getServerName() {
        return gameIconInfo == null ? null : gameIconInfo.getServerName();
    }

    /**
     * @return 服务器名称，英文
     */
    @Override
    public String getServerEnName() {
        return gameIconInfo == null ? null : gameIconInfo.getServerEnName();
    }

    /**
     * @return 提示信息
     */
    @Override
    public String getTips() {
        return gameIconInfo == null ? null : gameIconInfo.getTips();
    }

    /**
     * @return 是否全代理
     */
    @Override
    public boolean isFullProxy() {
        return gameIconInfo != null && gameIconInfo.isFullProxy();
    }

    @Override
    public boolean isVipLimit() {
        return gameIconInfo != null && gameIconInfo.isVipLimit();
    }

    @Override
    public boolean isFreeTimeLimit() {
        return gameIconInfo != null && gameIconInfo.isFreeTimeLimit();
    }

    @Override
    public boolean isForeignGameAccelVideo() {
        return gameIconInfo != null && gameIconInfo.isForeignGameAccelVideo();
    }

    @Override
    public void setLastAccelTime(long lastAccelTime) {
        if (gameIconInfo != null) {
            gameIconInfo.setLastAccelTime(lastAccelTime);
        }
    }

    /**
     * @return 是否为境外游戏
     */
    @Override
    public boolean isForeign() {
        return gameIconInfo != null && gameIconInfo.isForeign();
    }

    public SpaceGames.SpaceGame getSpaceGame() {
        return spaceGame;
    }

    public DisplayGame getDisplayGame() {
        return displayGame;
    }

    @Nullable
    public PackageInfo getInstalledSpaceInfo() {
        return installedSpaceInfo;
    }

    @Nullable
    public InstalledAppList.InstalledInfo getImportableInfo() {
        return importableInfo;
    }

    public GameIconInfo getGameIconInfo() {
        return gameIconInfo;
    }

    /**
     * 设置空间游戏状态
     *
     * @param spaceGameStatus 空间游戏状态
     */
    public void setSpaceGameStatus(SpaceGameStatus spaceGameStatus) {
        this.spaceGameStatus = spaceGameStatus;
        // Both copies are written, so the local field still holds the latest status if the display
        // record is later replaced or cleared.
        if (null != displayGame) {
            displayGame.setSpaceGameStatus(spaceGameStatus);
        }
    }

    public SpaceGameStatus getSpaceGameStatus() {
        // Reads the display record's status when present. This can differ from the local field if
        // the record was changed directly or attached after the last setSpaceGameStatus.
        return null == displayGame ? spaceGameStatus : displayGame.getSpaceGameStatus();
    }

    public void setGameIconInfo(GameIconInfo gameIconInfo) {
        this.gameIconInfo = gameIconInfo;
    }

    public void setDisplayGame(DisplayGame displayGame) {
        // Attaching a display record does not push the current status into it; the next
        // getSpaceGameStatus returns the record's own status.
        this.displayGame = displayGame;
    }

    public void setInstalledSpaceInfo(@Nullable PackageInfo installedSpaceInfo) {
        this.installedSpaceInfo = installedSpaceInfo;
    }

    public void setImportableInfo(@Nullable InstalledAppList.InstalledInfo importableInfo) {
        this.importableInfo = importableInfo;
    }

    /**
     * 游戏是否需要切换为英文
     */
    public boolean needChangeEN() {
        // needChangeEN, needLoginGoogle and needSetDeviceMsg return false without a space game and
        // otherwise read the space game directly.
        if (spaceGame == null) {
            return false;
        }
        return spaceGame.needChangeEN();
    }

    /**
     * 游戏是否需要登录Google
     */
    public boolean needLoginGoogle() {
        if (spaceGame == null) {
            return false;
        }
        return spaceGame.needLoginGoogle();
    }

    /**
     * 游戏是否需要设置设备信息
     */
    public boolean needSetDeviceMsg() {
        if (spaceGame == null) {
            return false;
        }
        return spaceGame.needSetDeviceMsg();
    }

    @Override
    public int getBitFlag() {
        // Priority: the display record's flag, then the icon info flag, then 0.
        return null == displayGame ? (null == gameIconInfo ? 0 : gameIconInfo.getFlag()) : displayGame.getBitFlag();
    }

    /**
     * @return 是否为后台未统计数据的空间游戏
     */
    @Override
    public boolean isVirtualGame() {
        return false;
    }

    @Override
    public String getUniqueId() {
        // getUniqueId, the three label getters and getAppIconUrl return empty strings, not null,
        // when there is no display record.
        return null == displayGame ? "" : displayGame.getUniqueId();
    }

    @Override
    public String getAppLabel() {
        return null == displayGame ? "" : displayGame.getAppLabel();
    }

    @Override
    public String getAppLabelCn() {
        return null == displayGame ? "" : displayGame.getAppLabelCn();

    }

    @Override
    public String getAppLabelEn() {
        return null == displayGame ? "" : displayGame.getAppLabelEn();
    }

    @Override
    public String getAppIconUrl() {
        return null == displayGame ? "" : displayGame.getAppIconUrl();
    }

    /**
     * @return 判断是否为空间游戏
     */
    @Override
    public boolean isSpaceAccel()  {
        // Returns true for every instance of this type.
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SpaceGameInfo)) {
            return false;
        }
        final SpaceGameInfo aCommon = (SpaceGameInfo) obj;
        // Equality uses only the resolved package name, so two wrappers for the same package are
        // equal even if their status or records differ.
        return CommonUtils.isEqual(this.getPackageName(), aCommon.getPackageName());
    }

    @Override
    public int hashCode() {
        final String packageName = getPackageName();
        // Hashes the same package name as equals. When no space game is set, that name comes from
        // the display record, so setDisplayGame can change the hash of an instance already stored
        // in a hash-based collection.
        return null == packageName ? 0 : packageName.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the local status field rather than the value getSpaceGameStatus returns, and
        // leaves out the installed and importable info.
        return "SpaceGameInfo{" +
                "spaceGameStatus=" + spaceGameStatus +
                ", spaceGame=" + spaceGame +
                ", displayGame=" + displayGame +
                ", gameIconInfo=" + gameIconInfo +
                '}';
    }

    /**
     * The values cover the import, download, update, verification, unzip and install stages; a new
     * wrapper starts at DOWNLOAD.
     */
    public enum SpaceGameStatus {
        ACCEL,                   //已经安装，在加速中
        IMPORTABLE,              //已经安装，可导入
        IMPORTING,               //已经安装，可导入~导入中
        DOWNLOAD,                //空间未下载，可安装
        DOWNLOADING,             //空间未下载，正在下载
        DOWNLOAD_PAUSE,          //空间未下载，下载暂停
        UPDATE,                  //空间已经安装，可更新
        UPDATING,                //空间已经安装，更新中
        UPDATE_PAUSE,            //空间已经安装，更新暂停
        WAITING_DOWNLOAD,        //后台已经下载apk，等待手机存储空间自动下载obb
        WAITING_UPDATE,          //WAITING_DOWNLOAD的情况下，服务器游戏版本发生变更（即更新apk）
        INSTALL,                 //当前后台数据库中游戏未安装
        IN_INSTALL,              //正在安装
        DOWNLOAD_VERIFYING,      //下载完成，校验中
        UPDATE_VERIFYING,        //更新下载完成，校验中
        UNZIPING,                //解压中
        INSTALLED,               //游戏已安装到空间
        NONE
    }
}
