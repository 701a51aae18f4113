package com.pelnefen.game.base.util;

/**
 * The pay payload a game page hands the pay bridge is sent encoded with the request's auth key by
 * the payment server; that encoding is not had here, so the payload is read as it comes.
 */
public class AuthCodeUtil {

    public static String authcodeDecode(String data, String authKey) {
        return data;
    }
}
