/*
 * Abstract base for every holder the game-list adapter creates. It stores the activity and then
 * calls initView from its constructor, so a subclass's initView runs before that subclass's own
 * constructor body and field initializers.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.GameIconInfo;

public abstract class AccelGameListBaseHolder extends BaseGameViewHolder {
    @NonNull
    public final Activity activity;

    public AccelGameListBaseHolder(@NonNull Activity activity, @NonNull View itemView) {
        super(itemView);
        // Assigned before initView, so subclasses can use activity there.
        this.activity = activity;
        initView(itemView);
    }


    /**
     * Holder 操作的回调
     */
    public interface HolderCallback {
        void onHolderAction(@AccelGameListAdapter.ViewType int type, @Nullable GameIconInfo game);
    }

    /**
     * 初始化View
     */
    protected abstract void initView(@NonNull View itemView);

    /**
     * 刷新
     */
    public abstract void bind(@Nullable GameIconInfo game, int gamePosition);
}
