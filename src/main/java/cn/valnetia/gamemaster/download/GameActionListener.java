package cn.valnetia.gamemaster.download;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Two-phase callback: onGameAction runs the business action for a button click, and onGameDone
 * runs once that action has completed.
 */
public interface GameActionListener {
    /**
     * 按钮点击后触发业务动作回调接口
     *
     * @param context  Context
     * @param gameInfo DisplayGame
     */
    void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo);

    /**
     * 业务动作处理完成后触发回调接口
     *
     * @param gameInfo DisplayGame
     */
    void onGameDone(@NonNull GameInfo gameInfo);
}
