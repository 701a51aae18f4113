package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The accel game catalogue, indexed: the games by package name (key A), the space-accel copies by
 * their package name ("&lt;pkg&gt;.spaceaccel"), the games identified by package (registered), and
 * the games by label. A listener, when given, keeps out rejected labels and packages.
 */
public class GameCatalog {

    /** Decides which games the catalogue keeps. */
    public interface Listener {

        boolean shouldRejectLabel(@NonNull String label);

        boolean shouldRejectPackage(@NonNull String pkg);

        boolean hasBlackWord(@NonNull String label);
    }

    private static final String SPACE_SUFFIX = ".spaceaccel";

    @Nullable
    private final Listener listener;
    private final Map<String, AccelGame> byPackage = new HashMap<>();
    private final Map<String, AccelGame> spaceGames = new HashMap<>();
    private final Map<String, AccelGame> registered = new HashMap<>();
    private final Map<String, AccelGame> byLabel = new HashMap<>();

    public GameCatalog(@Nullable List<AccelGame> games) {
        this(null, games);
    }

    public GameCatalog(@Nullable Listener listener, @Nullable List<AccelGame> games) {
        this.listener = listener;
        update(games);
    }

    /** Rebuilds every index from the list; null empties the catalogue. */
    public synchronized void update(@Nullable List<AccelGame> games) {
        byPackage.clear();
        spaceGames.clear();
        registered.clear();
        byLabel.clear();
        if (games == null) {
            return;
        }
        for (AccelGame game : games) {
            if (listener != null && (listener.shouldRejectLabel(game.appLabel) || listener.hasBlackWord(game.appLabel))) {
                continue;
            }
            byLabel.put(game.appLabel, game);
            for (String pkg : game.packageNames) {
                if (listener != null && listener.shouldRejectPackage(pkg)) {
                    continue;
                }
                if (pkg.endsWith(SPACE_SUFFIX)) {
                    spaceGames.put(pkg, game);
                } else {
                    byPackage.put(pkg, game);
                    if (AccelGame.isIdentifiedByPackage(game.flags)) {
                        registered.put(pkg, game);
                    }
                }
            }
        }
    }

    /** The game of the package, else the game of the label; null when neither is known. */
    @Nullable
    public synchronized AccelGame findGame(@Nullable String packageName, @Nullable String label) {
        AccelGame game = byPackage.get(packageName);
        return game != null ? game : byLabel.get(label);
    }

    @NonNull
    public synchronized Map<String, AccelGame> getSpaceGames() {
        return new HashMap<>(spaceGames);
    }

    @NonNull
    public synchronized Map<String, AccelGame> getRegisteredGames() {
        return new HashMap<>(registered);
    }
}
