/*
 * First step of the pretreat chain, started by `PretreatManager.start`, which immediately tries to
 * advance to `WifiPretreatAction`.
 */
package cn.valnetia.gamemaster.ui.wifidownloadpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AccountManager;

public class ImmediateDownloadAction extends PretreatAction {
    @Override
    public void doAction(@NonNull Activity activity) {
        // Advances only if the manager's stored user id equals the current one and this action is
        // still the manager's current step.
        runIfCurrent(activity, this, AccountManager.getInstance().getUserId());
    }

    @Override
    public int getType() {
        return PretreatType.TYPE_IMMEDIATE;
    }

    @Nullable
    @Override
    public PretreatAction getNextAction() {
        return new WifiPretreatAction();
    }


}
