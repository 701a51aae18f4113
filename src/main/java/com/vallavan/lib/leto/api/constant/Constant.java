package com.vallavan.lib.leto.api.constant;

/** Build switches of the mini-game SDK: demo data in place of failed server answers is off. */
public class Constant {

    public static final boolean FAKE_DATA = false;
}
