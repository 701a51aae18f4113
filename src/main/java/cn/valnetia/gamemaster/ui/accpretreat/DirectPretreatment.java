/*
 * Last step of the chain: sets the VPN full-proxy mode from the game info, notifies that
 * acceleration starts and clears the start-prepare flag; createNextMode returns null because
 * nothing follows.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.accel.detail.AccelStateNotifier;

public class DirectPretreatment extends PretreatmentMode {

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo info) {
        DalvolinVpnClient.setVpnFullProxyMode(info.isFullProxy());
        AccelStateNotifier.getInstance().notifyAccelStart(activity, info);
        disableStartPrepare(info);
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return null;
    }
}
