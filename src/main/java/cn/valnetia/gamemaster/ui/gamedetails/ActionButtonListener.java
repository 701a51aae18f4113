package cn.valnetia.gamemaster.ui.gamedetails;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.GameIconInfo;

import com.fort.andjni.JniLib;

/**
 * Status callback for the page's action button, bound to one details page.
 */
class ActionButtonListener implements GameActionButton.StatusCallback {

    ActivityGameDetails details;

    ActionButtonListener(ActivityGameDetails details) {
        JniLib.cV(ActionButtonListener.class, this, details, 168);
    }

    @Override
    public void onStatusChanged(String pkg, @Nullable GameIconInfo info) {
        JniLib.cV(ActionButtonListener.class, this, pkg, info, 167);
    }

    /**
     * Simply forwards to the page's refreshActionButton.
     */
    @Override
    public void onRefreshRequested() {
        ActivityGameDetails.callRefreshActionButton(details);
    }
}
