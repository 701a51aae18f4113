/*
 * Passes the reserved game uids loaded from GameToolsDataSource to checkSubscribed, which marks
 * the button subscribed on a match.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.data.GameToolsDataSource;


import java.util.List;

class SubscribeListener implements GameToolsDataSource.GameListListener {

    ActivityGameDetails details;

    SubscribeListener(ActivityGameDetails details) {
        this.details = details;
    }

    @Override
    public void onReservedUidsLoaded(@NonNull List<String> subscribedList) {
        ActivityGameDetails.callCheckSubscribed(details, subscribedList);
    }

    /**
     * On failure subscribed keeps the value loadSubscribeState gave it.
     */
    @Override
    public void onReservedUidsFailed(int code) {
    }
}
