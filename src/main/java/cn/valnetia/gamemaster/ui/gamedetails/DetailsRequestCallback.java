/*
 * Receives the answer to the details request made in requestGameDetails. A failure turns data
 * compliance off and shows the error view, and onDetailsLoadFailed then refreshes the button; a
 * success goes to onGameDetailsLoaded, which binds the page.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.view.View;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.portal.GameDetails;
import cn.valnetia.gamemaster.portal.GameDetailDownloader;


import dalvolin.logging.SdkLog;

class DetailsRequestCallback implements GameDetailDownloader.GameDetailListener {

    ActivityGameDetails details;

    DetailsRequestCallback(ActivityGameDetails details) {
        this.details = details;
    }

    @Override
    public void onError(int error) {
        SdkLog.logDebug("[%s][%s] - game details request failed:%s", "AcmeGame", "ActivityGameDetails", error);
        // With compliance off, no feed ad is requested, and a later successful start opens the
        // running monitor instead of the pending state.
        ActivityGameDetails.setDataCompliance(details, false);
        ActivityGameDetails.getLoadingImage(details).setVisibility(View.GONE);
        ActivityGameDetails.getErrorView(details).setVisibility(View.VISIBLE);
        ActivityGameDetails.callOnDetailsLoadFailed(details);
    }

    @Override
    public void onSuccess(@NonNull GameDetails gameDetails) {
        ActivityGameDetails.dispatchGameDetailsLoaded(details, gameDetails);
    }
}
