/*
 * Argument-free callback with one method, onDone.
 */
package com.dalvolin.common.intf;

public interface VoidCallback {
    void onDone();
}
