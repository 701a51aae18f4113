/*
 * Single-method callback that hands one boolean value to its implementer.
 */
package com.dalvolin.common.intf;

public interface BooleanCallback {
    void onChanged(boolean value);
}
