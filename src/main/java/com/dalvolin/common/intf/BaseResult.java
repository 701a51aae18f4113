/*
 * Holds a server result's code and message, unchangeable once built; subclasses compare two
 * results through baseEquals, and hashCode and toString read the same two fields.
 */
package com.dalvolin.common.intf;

import androidx.annotation.NonNull;

import com.dalvolin.common.CommonUtils;

/**
 * A server result: its code and message.
 */
public class BaseResult {

    @NonNull
    private final String resultCode;
    @NonNull
    private final String msg;

    public BaseResult(@NonNull String resultCode, @NonNull String msg) {
        this.resultCode = resultCode;
        this.msg = msg;
    }

    /** Code and message equal. */
    protected boolean baseEquals(@NonNull BaseResult other) {
        return CommonUtils.isEqual(resultCode, other.resultCode) && CommonUtils.isEqual(msg, other.msg);
    }

    @Override
    public int hashCode() {
        // XOR of the two string hashes, so swapping code and message gives the same hash.
        return resultCode.hashCode() ^ msg.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("[code=%s, msg=%s]", resultCode, msg);
    }
}
