package cn.valnetia.gamemaster.share;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * Shares the user's achievement (the game accelerated most) and hands the result to the given
 * observer through ShareCallbackHub.
 */
public class GameMasterShareManager {

    private static final GameMasterShareManager instance = new GameMasterShareManager();

    private GameMasterShareManager() {
    }

    public static GameMasterShareManager getInstance() {
        return instance;
    }

    /**
     * A null target (a view with no share button behind it) shares nothing.
     */
    public void topGameShare(@Nullable ShareTarget target, @NonNull Activity activity,
                             @NonNull String topGameName, @NonNull ShareObserver observer) {
        if (target == null) {
            return;
        }
        ShareCallbackHub.getInstance().addListener(observer);
        ShareItem item = new DefaultShareInfo(ShareOrigin.SHARE_FROM_REPORT, null) {
            @Override
            public String getSummary(Context context) {
                return context.getString(R.string.share_top_game, topGameName);
            }
        };
        ShareManager.getInstance().share(activity, item, target);
    }
}
