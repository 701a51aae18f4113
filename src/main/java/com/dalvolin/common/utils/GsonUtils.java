/*
 * Wraps Gson deserialization from a JsonElement or a string into a Class or a generic Type. Each
 * call builds a fresh Gson instance. Any exception from parsing or mapping is logged through
 * SdkLog and becomes a null result, so null can mean either a failure or a JSON null.
 */
package com.dalvolin.common.utils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import dalvolin.logging.SdkLog;

public class GsonUtils {

    @Nullable
    public static <T> T parseJsonElement(JsonElement e, Class<T> clz) {
        try {
            return new Gson().fromJson(e, clz);
        } catch (Exception e1) {
            SdkLog.logException(e1, "fromJson(JsonElement, Class) error");
            return null;
        }
    }

    @Nullable
    public static <T> T parseJsonElementType(JsonElement e, Type t) {
        try {
            return new Gson().fromJson(e, t);
        } catch (Exception e1) {
            SdkLog.logException(e1, "fromJson(JsonElement, Type) error");
            return null;
        }
    }

    @Nullable
    public static <T> T parseJson(String s, Class<T> clz) {
        try {
            return new Gson().fromJson(s, clz);
        } catch (Exception e) {
            SdkLog.logException(e, "fromJson(String, Class) error");
            return null;
        }
    }

    @Nullable
    public static <T> T parseJsonType(String s, Type t) {
        try {
            return new Gson().fromJson(s, t);
        } catch (Exception e) {
            SdkLog.logException(e, "fromJson(String, Type) error");
            return null;
        }
    }
}
