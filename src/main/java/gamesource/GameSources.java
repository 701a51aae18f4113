package gamesource;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.AccelGameManager;

import java.util.List;

/**
 * Where the accel game catalogue comes from.
 */
public class GameSources {

    public interface GameSource {

        @Nullable
        List<AccelGame> getGames(@NonNull Context context);
    }

    /**
     * The catalogue already loaded in this process.
     */
    public static class CachedGameSource implements GameSource {

        @Nullable
        @Override
        public List<AccelGame> getGames(@NonNull Context context) {
            return AccelGameManager.getInstance().getGames();
        }
    }
}
