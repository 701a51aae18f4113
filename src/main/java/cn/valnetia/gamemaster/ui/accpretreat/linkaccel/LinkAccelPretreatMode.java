package cn.valnetia.gamemaster.ui.accpretreat.linkaccel;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.accel.progress.AccelManager;
import cn.valnetia.gamemaster.ui.accpretreat.PretreatmentMode;

/**
 * Final mode of a link acceleration: sets the proxy mode from the game, starts the link
 * acceleration of the game, then clears the start-prepare flag.
 */
public class LinkAccelPretreatMode extends PretreatmentMode {

    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo info) {
        DalvolinVpnClient.setVpnFullProxyMode(info.isFullProxy());
        AccelManager.getInstance().startAccelForGame(activity, info);
        disableStartPrepare(info);
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return null;
    }
}
