/*
 * Callback for switching to another game, given either as GameInfo plus GameExtendInfo or as
 * individual fields; @Keep stops code shrinkers from removing or renaming it.
 */
package com.vallavan.lib.minigame;

import android.support.annotation.Keep;

import com.vallavan.lib.minigame.bean.GameInfo;
import com.pelnefen.game.base.bean.GameExtendInfo;

@Keep
public interface IGameSwitchListener {
    public void onJump(GameInfo gameInfo, GameExtendInfo gameExtInfo);

    public void onJump(String logo, String name, int id, String Url, String appId, String path, int play_num, String desc, int grade, int redirectType, String orientation, String imagesUrl, String categoriesName, String originId, int min_app_version, String extra);
}
