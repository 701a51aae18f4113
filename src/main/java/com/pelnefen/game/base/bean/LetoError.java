/*
 * Error codes kept as Strings in public static fields, so callers compare them as text, not
 * numbers.
 */
package com.pelnefen.game.base.bean;

public class LetoError {

    public static String CONTEXT_NULL = "10001";
    public static String NO_DATA = "10003";
    public static String UNKNOW_EXCEPTION = "10000";
    public static String DATA_PARSE_ERROR = "10004";
    public static String SYNC_ACCOUNT_GUID_NULL = "11001";
    public static String GET_APP_CONFIG_ERROR = "1002";
}
