/*
 * Base of a chain of pretreat steps: each runs `doAction`, names its step through `getType` and
 * chooses its successor through `getNextAction`. `runIfCurrent` guards moving to the successor.
 */
package cn.valnetia.gamemaster.ui.wifidownloadpretreat;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class PretreatAction {

    public @interface PretreatType {
        int TYPE_IMMEDIATE = 0;
        int TYPE_FILTERED = 1;
        int TYPE_AUTO_DOWNLOAD = 2;
        int TYPE_ADD_GAME = 3;
    }

    public abstract void doAction(@NonNull Activity activity);

    public abstract int getType();

    /**
     * 获取下一个action
     */
    public abstract @Nullable
    PretreatAction getNextAction();

    /**
     * The chain stops if there is no next step, if `equalsUseId` is non-null and differs from the
     * manager's stored id, or if a step of a different type has become current.
     */
    void runIfCurrent(@NonNull Activity activity, @NonNull PretreatAction currentAction, @Nullable String equalsUseId) {
        final PretreatAction nextAction = getNextAction();
        if (nextAction == null) {
            return;
        }

        if (equalsUseId != null && !TextUtils.equals(equalsUseId, PretreatManager.getInstance().getUseId())) {
            return;
        }

        if (currentAction.getType() == PretreatManager.getInstance().getCurrentAction().getType()) {
            // `getNextAction` is called again here, so a successor built from live conditions is
            // chosen anew at this point.
            PretreatManager.getInstance().execute(getNextAction(), activity);
        }
    }
}
