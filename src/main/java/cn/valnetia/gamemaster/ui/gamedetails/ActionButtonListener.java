/*
 * Turns the action button's status callbacks into page actions. The button passes its next action
 * as a string: reserve the game through GameReserveHelper, open the running monitor, or start
 * acceleration after adopting the record the button passes. A refresh request rebinds the button
 * with a new listener.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.gametools.GameReserveHelper;


class ActionButtonListener implements GameActionButton.StatusCallback {

    ActivityGameDetails details;

    ActionButtonListener(ActivityGameDetails details) {
        this.details = details;
    }

    /**
     * pkg is the button's next action: reserve the game, open the running acceleration, or start
     * accelerating the given game.
     */
    @Override
    public void onStatusChanged(String pkg, @Nullable GameIconInfo info) {
        // A null action is ignored, since a switch on a null String would throw.
        if (pkg == null) {
            return;
        }
        switch (pkg) {
            case GameActionButton.ACTION_SUBSCRIBE_GAME:
                GameReserveHelper.reserveGame(details, null, ActivityGameDetails.getGameUid(details),
                        ActivityGameDetails.getGameName(details), ActivityGameDetails.PAGE_GAMEPAGE,
                        new ReserveListener(details));
                break;
            case GameActionButton.ACTION_TO_ACCEL_DETAIL:
                // Closes the pending state view; once it ends, expandAccelView opens the running
                // monitor.
                details.onSelected(ActivityGameDetails.STATE_ACCEL_PENDING, ActivityGameDetails.STATE_ACCEL_RUNNING);
                break;
            case GameActionButton.ACTION_START_ACCEL:
                if (info != null) {
                    // The button's record replaces the page's before the check, so
                    // checkAccelPermission works on it; a null info keeps the page's record.
                    ActivityGameDetails.callUpdateGameInfo(details, info);
                }
                // The page is passed both as itself and as the activity that starts the attempt.
                ActivityGameDetails.callCheckAccelPermission(details, details);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshRequested() {
        // Rebinds the button with the current uid, record, display game and details.
        ActivityGameDetails.callRefreshActionButton(details);
    }
}
