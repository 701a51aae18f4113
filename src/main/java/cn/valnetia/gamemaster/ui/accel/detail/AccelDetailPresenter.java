package cn.valnetia.gamemaster.ui.accel.detail;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccelGameInfo;

/**
 * The accel part of a game's page: tells the page what the user chose.
 */
public class AccelDetailPresenter {

    /**
     * The page's names for the accel state events: registered with AccelStateNotifier, a start is
     * onAccel, a stop onCancel and ready onDismiss.
     */
    public interface Callback extends AccelStateNotifier.AccelStateObserver {

        /** The user cancelled the acceleration. */
        void onCancel();

        /** The user asked to accelerate the game. */
        void onAccel(Activity activity, @NonNull AccelGameInfo accelInfo);

        /** The accel prompt closed. */
        void onDismiss();

        @Override
        default void onAccelStart(Activity activity, @NonNull AccelGameInfo accelGameInfo) {
            onAccel(activity, accelGameInfo);
        }

        @Override
        default void onAccelReady() {
            onDismiss();
        }

        @Override
        default void onAccelStop() {
            onCancel();
        }
    }
}
