/*
 * Keeps one process-wide, mutable list of AccelGame entries behind a lazily created singleton. A
 * game is matched by the first entry of its packageNames only. Lookups scan a list linearly and
 * return the first match. getGames returns the live list and setGames replaces it with the
 * caller's list, so outside code and this manager share the same object. No method synchronizes
 * access.
 */
package com.dalvolin.common.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 单独的Manager，维护加速游戏列表
 *
 */
public class AccelGameManager {

    private List<AccelGame> games = new ArrayList<>();

    private static class SingletonHolder {
        /**
         * The JVM initializes this holder only on the first getInstance call, which makes creation
         * lazy and thread-safe.
         */
        private final static AccelGameManager INSTANCE = new AccelGameManager();
    }

    private AccelGameManager() {

    }

    public static AccelGameManager getInstance() {
        return AccelGameManager.SingletonHolder.INSTANCE;
    }

    private boolean matchesPackage(AccelGame game, String packageName) {
        if (game == null) {
            return false;
        }
        return TextUtils.equals(packageName, getPackageName(game));
    }


    public void addGame(AccelGame game) {
        // Duplicates are decided by AccelGame.equals; a game equal to one already stored is
        // silently skipped.
        if (games.contains(game)) {
            return;
        }
        games.add(game);
    }

    public String getPackageName(AccelGame game) {
        if (game == null) {
            return "";
        }
        List<String> packageNames = game.packageNames;
        if (packageNames == null || packageNames.isEmpty()) {
            return "";
        }
        // Any further package names of the game are ignored here and in matching.
        return packageNames.get(0);
    }

    @Nullable
    public String getPackageNameAt(int index) {
        if (null == games || games.isEmpty()) {
        return "";
        }
        // The index is not range-checked; an empty list yields "" instead of null, and an
        // out-of-range index makes List.get throw.
        return getPackageName(games.get(index));
    }

    @Nullable
    public AccelGame findGame(List<AccelGame> games, String packageName) {
        if (null == games || games.isEmpty()) {
            return null;
        }
        int c = games.size();
        for (int i = 0; i < c; i++) {
            AccelGame game = games.get(i);
            if (matchesPackage(game, packageName)) {
                return game;
            }
        }
        return null;
    }

    public List<AccelGame> getGames() {
        return games;
    }

    public void setGames(List<AccelGame> games) {
        this.games = games;
    }
}
