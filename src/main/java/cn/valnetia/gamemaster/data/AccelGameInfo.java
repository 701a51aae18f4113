/*
 * Declares the contract for a game entry that can be accelerated. It covers its display labels in
 * several forms, the server locations it can use, and policy flags such as VIP, free-time and
 * proxy limits. It also has setters for acceleration state, last-acceleration time and the
 * pretreatment mode. It holds no state or behaviour of its own.
 */
package cn.valnetia.gamemaster.data;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.dalvolin.common.data.GameServerLocation;

import cn.valnetia.gamemaster.ui.accpretreat.PretreatmentMode;

import java.util.List;
import java.util.Map;

public interface AccelGameInfo {

    void addGameServerLocation(@Nullable GameServerLocation location, boolean update);

    String getAppLabel();

    String getAppLabelCn();

    String getAppLabelEn();

    RegionType getGameKind();

    String getGameName();

    @Nullable
    GameServerLocation getGameServerLocation();

    Map<String, GameServerLocation> getGameServerLocationMap();

    List<String> getGameServerNameList();

    String getGameUid();

    String getIconUrl();

    String getPackageName();

    String getServerEnName();

    String getServerName();

    String getTips();

    /**
     * Unlike the other is-prefixed queries this returns an int, and the meaning of its values is
     * left to implementations.
     */
    int isAllowAccel();

    boolean isForeign();

    boolean isForeignGameAccelVideo();

    boolean isFreeTimeLimit();

    boolean isFullProxy();

    boolean isSpaceAccel();

    boolean isVipLimit();

    boolean isVirtualGame();

    void setAccPretreatmentMode(PretreatmentMode pretreatmentMode, Activity activity);

    void setAccel(boolean accel, boolean fromUser);

    void setLastAccelTime(long time);

    void setOnAccStartPrepare(boolean prepare);

}
