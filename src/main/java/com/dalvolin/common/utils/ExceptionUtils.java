/*
 * Routes diagnostic output to SdkLog. debugPrintStackTrace captures the caller's stack by throwing
 * and catching an exception, then hands it to logException, which tags it with a context and a
 * description. getStackTraceString renders any throwable's trace as text.
 */
package com.dalvolin.common.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import dalvolin.logging.SdkLog;

/**
 * 有关异常相关的工具
 */
public class ExceptionUtils {
    public static void debugPrintStackTrace(String info) {
        try {
            // Throwing here only serves to record the current call stack; the catch right below
            // consumes the exception.
            throw new IllegalStateException(info);
        } catch (Exception e) {
            logException(info, "debug print stack trace", e);
        }
    }

    public static void logException(@Nullable String contextInfo, String description, Throwable e) {
        SdkLog.logException(e, "[%s] %s", contextInfo, description);
    }

    public static String getStackTraceString(@NonNull Throwable e) {
        StringWriter sw = null;
        PrintWriter pw = null;
        String s;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            s = sw.toString();
        } catch (Exception e2) {
            s = "ErrorInfoFromException";
        } finally {
            CommonUtils.closeQuietly(sw);
            CommonUtils.closeQuietly(pw);
        }
        return s;
    }
}
