package cn.valnetia.gamemaster.ui.gamedetails;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.data.GameToolsDataSource;

import com.fort.andjni.JniLib;

import java.util.List;

/**
 * Listener for the subscribed game list, bound to one details page.
 */
class SubscribeListener implements GameToolsDataSource.GameListListener {

    ActivityGameDetails details;

    SubscribeListener(ActivityGameDetails details) {
        JniLib.cV(SubscribeListener.class, this, details, 175);
    }

    @Override
    public void onReservedUidsLoaded(@NonNull List<String> subscribedList) {
        JniLib.cV(SubscribeListener.class, this, subscribedList, 174);
    }

    /**
     * A failed load changes nothing, so the current subscription state stays.
     */
    @Override
    public void onReservedUidsFailed(int code) {
    }
}
