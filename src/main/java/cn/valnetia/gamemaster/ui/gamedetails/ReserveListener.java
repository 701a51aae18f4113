package cn.valnetia.gamemaster.ui.gamedetails;

import cn.valnetia.gamemaster.gametools.fragment.FragmentGameReserve;

import com.fort.andjni.JniLib;

/**
 * Reservation callback bound to one details page, for success and dismiss events.
 */
class ReserveListener implements FragmentGameReserve.ReserveCallback {

    ActivityGameDetails details;

    ReserveListener(ActivityGameDetails details) {
        JniLib.cV(ReserveListener.class, this, details, 178);
    }

    @Override
    public void onReserveSuccess() {
        JniLib.cV(ReserveListener.class, this, 176);
    }

    @Override
    public void onReserveDismiss() {
        JniLib.cV(ReserveListener.class, this, 177);
    }
}
