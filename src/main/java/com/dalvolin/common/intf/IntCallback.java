/*
 * Single-method callback that hands one int result to its implementer.
 */
package com.dalvolin.common.intf;

public interface IntCallback {
    void onResult(int value);
}
