package com.pelnefen.game.base.http;

/**
 * Fixed values of the mini-game SDK: the mini-game app id and package the requests carry, and the
 * public key pay results are verified with (the real key is not had: verification fails).
 */
public class SdkConstant {

    public static String MGC_APPID = "";
    public static String packageName = "";
    public static String RSA_PUBLIC_KEY = "";
}
