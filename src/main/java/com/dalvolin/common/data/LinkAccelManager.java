/*
 * Process-wide singleton with two lists: games queued through addGame, where a game equal to one
 * already queued is skipped, and the last AccelAppInfo list stored by replaceResults. Helpers set
 * or clear the 0x8000 flag bit, add or strip the "_ffff" uid suffix, build the "linkaccel" package
 * key and find a game by uid.
 */
package com.dalvolin.common.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.DalvolinLog;

import java.util.ArrayList;
import java.util.List;

public class LinkAccelManager {

    /**
     * Volatile so the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile LinkAccelManager instance;

    private static final String LOG_TAG = "LinkAccelManager";

    public static final String FLAG_SUFFIX = "_ffff";
    public static final String ACCEL_SUFFIX = "linkaccel";

    @NonNull
    private final List<AccelGame> games = new ArrayList<>();
    @NonNull
    private final List<AccelAppInfo> results = new ArrayList<>();

    private LinkAccelManager() {
    }

    public static LinkAccelManager getInstance() {
        if (instance == null) {
            synchronized (LinkAccelManager.class) {
                if (instance == null) {
                    instance = new LinkAccelManager();
                }
            }
        }
        return instance;
    }

    public void replaceResults(@NonNull List<AccelAppInfo> list) {
        results.clear();
        results.addAll(list);
    }

    public void addGame(@NonNull AccelGame game) {
        // contains compares by equals, so duplicate detection depends on how AccelGame defines
        // equality.
        if (games.contains(game)) {
            return;
        }
        games.add(game);
    }

    public void clearGames() {
        games.clear();
    }


    /**
     * 返回添加了联运加速标志位（0x8000）的flags
     */
    public int addFlag(int flags) {
        // Example: flags 0x0001 become 0x8001; a value that already has the bit is unchanged.
        return flags | 0x8000;
    }


    /**
     * 给gameUid加"_ffff"后缀
     */
    public String appendFlagSuffix(String gameUid) {
        return String.format("%s%s", gameUid, FLAG_SUFFIX);
    }


    /**
     * 将packageKey的值设置为packageName的第一个值加上"linkaccel"
     */
    public String buildPackageKey(@NonNull AccelGame game) {
        // Example: packageNames ["com.a", "com.b"] gives "com.alinkaccel"; a null or empty list
        // gives just "linkaccel".
        List<String> packageNames = game.packageNames;
        if (packageNames == null || packageNames.isEmpty()) {
            return ACCEL_SUFFIX;
        }
        return packageNames.get(0) + ACCEL_SUFFIX;
    }


    @Nullable
    public AccelGame findGameByUid(List<AccelGame> games, String gameUid) {
        if (games == null || games.isEmpty()) {
            return null;
        }
        for (int i = 0, c = games.size(); i < c; ++i) {
            AccelGame game = games.get(i);
            if (TextUtils.equals(game.gameUid, gameUid)) {
                return game;
            }
        }
        return null;
    }


    /**
     * 返回已添加的游戏列表
     */
    @NonNull
    public List<AccelGame> getGames() {
        // Returns the live list itself, so callers see later changes.
        return games;
    }

    @Nullable
    public String stripFlagSuffix(String gameUid) {
        if (TextUtils.isEmpty(gameUid)) {
            return gameUid;
        }
        if (!gameUid.contains(LinkAccelManager.FLAG_SUFFIX)) {
            return gameUid;
        }
        return gameUid.substring(0, gameUid.indexOf(LinkAccelManager.FLAG_SUFFIX));
    }

    /**
     * 错误日志记录
     */
    public void logError(int errorCode, String msg) {
        DalvolinLog.debug("DalvolinAcc", String.format("[%s] - msgCode:%s, msg:[%s]", LOG_TAG, errorCode, msg));
    }

    /**
     * 清除联运加速标志位（0x8000）
     */
    public void clearFlag(@NonNull AccelGame game) {
        // Example: flags 0x8001 become 0x0001; other bits are kept.
        game.flags = game.flags & ~0x8000;
    }

    /**
     * Zero means success; every failure code is negative.
     */
    public interface ResultCode {
        int SUCCESS = 0;

        int NOT_FOUND = -1;

        int TIMEOUT = -2;

        int NETWORK_ERROR = -3;

        int INVALID_ARGUMENT = -4;

        int UNKNOWN_ERROR = -5;
    }
}
