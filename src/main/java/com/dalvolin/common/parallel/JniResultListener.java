/*
 * Passes a parallel task's result to native code via notifyResult, tagged with the
 * construction-time handle; that call takes ip before retCode.
 */
package com.dalvolin.common.parallel;

import com.dalvolin.common.jni.NativeBridge;

/**
 *双通道解析任务 回调给jni
 *
 * */
public class JniResultListener implements ParallelResultListener {

    private final NativeBridge jni;
    private final int handle;

    public JniResultListener(NativeBridge jni, int handle) {
        this.jni = jni;
        this.handle = handle;
    }

    @Override
    public void onResult(int retCode, int ip, @NetworkType int network) {
        jni.notifyResult(this.handle, ip, retCode, network);
    }
}
