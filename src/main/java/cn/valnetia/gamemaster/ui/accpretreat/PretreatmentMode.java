/*
 * Base of a chain of checks run before acceleration starts. Each step's prepare either ends the
 * flow through disableStartPrepare or hands over with applyMode, which stores the step returned by
 * createNextMode on the game info together with the activity.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccelGameInfo;

/*
 开启加速前的拦截模式
 */
public abstract class PretreatmentMode {
    public abstract void prepare(@NonNull Activity activity, @NonNull AccelGameInfo info);

    // 返回当前的下一拦截模式
    protected abstract PretreatmentMode createNextMode();

    // 取消拦截
    protected void disableStartPrepare(@NonNull AccelGameInfo info) {
        info.setOnAccStartPrepare(false);
    }

    // 进入下一拦截
    protected void applyMode(@NonNull Activity activity, @NonNull AccelGameInfo info) {
        info.setAccPretreatmentMode(createNextMode(),activity);
    }
}
