/*
 * Forwards each cellular state change to native code as key_cellular_state_change, encoding true
 * as 1 and false as 0.
 */
package com.dalvolin.common.parallel;

import com.dalvolin.common.jni.NativeBridge;

public class CellularStateListener implements CellularWatcher.CellularStateCallback {

    private final NativeBridge jni;

    public CellularStateListener(NativeBridge jni) {
        this.jni = jni;
    }

    @Override
    public void onCellularState(boolean state) {
        this.jni.setParam(0, "key_cellular_state_change", state ? 1 : 0);
    }
}
