/*
 * Reacts to named events by updating ReconnectState and, on a failed unplug, showing a toast.
 * Unknown keys are logged and ignored.
 */
package cn.valnetia.gamemaster.tools;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect.ReconnectState;

import com.brisario.viewcommon.utils.ToastUtil;

import dalvolin.logging.SdkLog;

public class StoneEventHandler {

    public static void onEvent(String key, String value) {
        SdkLog.logDebug("[%s] - onEvent [%s=%s]", "Dalvolin", key, value);
        // Switching on a null String throws NullPointerException, so a null key has to return
        // here.
        if (key == null) {
            return;
        }
        switch (key) {
            case "on_stone_unplug":
                // Any value other than "1", null included, is treated as a failure.
                if ("1".equals(value)) {
                    ReconnectState.decrementReconnectCount();
                } else {
                    ToastUtil.showStringResToast(R.string.reconnect_failed_toast);
                }
                ReconnectState.onDataChanged(ReconnectState.isInBattlegrounds(), false);
                break;
            case "on_stone_reverse_dns":
                ReconnectState.setInBattlegrounds(true);
                ReconnectState.onDataChanged(ReconnectState.isInBattlegrounds(), true);
                break;
        }
    }
}
