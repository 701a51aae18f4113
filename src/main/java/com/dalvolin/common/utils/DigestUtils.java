package com.dalvolin.common.utils;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of byte data (the app's signing certificate).
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    /** The 16-byte MD5 digest. */
    @NonNull
    public static byte[] md5(@NonNull byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }
}
