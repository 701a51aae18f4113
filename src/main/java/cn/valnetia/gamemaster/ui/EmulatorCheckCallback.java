package cn.valnetia.gamemaster.ui;

import com.fort.andjni.JniLib;
import com.snail.antifake.deviceid.emulator.EmuCheckUtil;

/**
 * Result of the emulator check. The constructor takes the activity, and both failure and success
 * forward to JniLib.cV.
 */
class EmulatorCheckCallback implements EmuCheckUtil.CheckEmulatorCallBack {
    ActivityMain activity;

    EmulatorCheckCallback(ActivityMain activity) {
        JniLib.cV(EmulatorCheckCallback.class, this, activity, 30);
    }

    @Override
    public void onCheckFaild() {
        JniLib.cV(EmulatorCheckCallback.class, this, 28);
    }

    @Override
    public void onCheckSuccess(boolean flag) {
        JniLib.cV(EmulatorCheckCallback.class, this, flag, 29);
    }

}
