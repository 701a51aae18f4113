package cn.valnetia.gamemaster.ui.accel.detail;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccelGameInfo;

/**
 * The accel part of a game's page: tells the page what the user chose.
 */
public class AccelDetailPresenter {

    public interface Callback {

        /** The user cancelled the acceleration. */
        void onCancel();

        /** The user asked to accelerate the game. */
        void onAccel(Activity activity, @NonNull AccelGameInfo accelInfo);

        /** The accel prompt closed. */
        void onDismiss();
    }
}
