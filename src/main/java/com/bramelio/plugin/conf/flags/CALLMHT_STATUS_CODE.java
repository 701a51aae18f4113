package com.bramelio.plugin.conf.flags;

/**
 * The outcome of a payment as reported to the merchant ("respCode").
 */
public enum CALLMHT_STATUS_CODE {
    CALL_MHT_SUCCESS("00"),
    CALL_MHT_FAIL("01"),
    CALL_MHT_CANCEL("02"),
    CALL_MHT_UNKNOWN("03");

    private final String code;

    CALLMHT_STATUS_CODE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
