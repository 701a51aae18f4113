// Stand-in for the snail antifake emulator check (not served): only the callback type the app implements. No check
// runs on this phone, so nothing reports an emulator.
package com.snail.antifake.deviceid.emulator;

public class EmuCheckUtil {

    public interface CheckEmulatorCallBack {
        void onCheckSuccess(boolean isEmulator);

        void onCheckFaild();
    }
}
