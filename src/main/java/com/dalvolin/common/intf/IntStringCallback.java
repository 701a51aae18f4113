/*
 * Single-method callback that delivers an int result together with a string message.
 */
package com.dalvolin.common.intf;

public interface IntStringCallback {
    void onMessage(int result, String msg);
}
