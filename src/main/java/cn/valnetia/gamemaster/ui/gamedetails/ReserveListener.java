package cn.valnetia.gamemaster.ui.gamedetails;

import cn.valnetia.gamemaster.gametools.fragment.FragmentGameReserve;


/**
 * Reservation callback bound to one details page, for success and dismiss events.
 */
class ReserveListener implements FragmentGameReserve.ReserveCallback {

    ActivityGameDetails details;

    ReserveListener(ActivityGameDetails details) {
        this.details = details;
    }

    @Override
    public void onReserved() {
        ActivityGameDetails.setSubscribed(details, true);
        ActivityGameDetails.getActionButton(details).setGameSubscribed(true);
    }

    /**
     * A failed reservation leaves the page as it was; the button still offers to reserve.
     */
    @Override
    public void onReserveFailed() {
        ActivityGameDetails.getActionButton(details).refreshState();
    }
}
