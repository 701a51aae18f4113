package cn.valnetia.gamemaster.ui;

import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.snail.antifake.deviceid.emulator.EmuCheckUtil;

/**
 * Result of the emulator check. The constructor takes the activity; the result goes to the
 * acceleration engine (emulator or not), and a failed check leaves the engine as it was.
 */
class EmulatorCheckCallback implements EmuCheckUtil.CheckEmulatorCallBack {
    ActivityMain activity;

    EmulatorCheckCallback(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckFaild() {
    }

    @Override
    public void onCheckSuccess(boolean flag) {
        DalvolinVpnClient.setIsEmulator(flag ? 1 : 0);
    }

}
