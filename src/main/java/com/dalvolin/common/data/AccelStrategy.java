package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * One way of turning catalogue games into the accelerated apps handed to the engine.
 */
public abstract class AccelStrategy {

    @Nullable
    public abstract List<AccelAppInfo> createGames(@NonNull GameCatalog gameCatalog);

    /** The app of a catalogue game, under the given package key and accelerator app id. */
    @Nullable
    protected AccelAppInfo createAppInfo(@Nullable AccelGame game, String packageKey, int acceleratorAppId) {
        return new AccelAppInfo(acceleratorAppId, game.isMobileGame(), packageKey, game.gameUid, game.appLabel,
                game.flags, game.getAttributes(), game.getExtras());
    }

    /** A preset app: the catalogue's game of the package (or label); null when the catalogue lacks it. */
    @Nullable
    protected AccelAppInfo createPresetAppInfo(@NonNull GameCatalog gameCatalog, @NonNull String packageName,
                                               @NonNull String label, int acceleratorAppId) {
        AccelGame game = gameCatalog.findGame(packageName, label);
        return game == null ? null : createAppInfo(game, packageName, acceleratorAppId);
    }
}
