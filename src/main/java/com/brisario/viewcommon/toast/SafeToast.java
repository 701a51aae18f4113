/*
 * Shows toasts while catching exceptions thrown during the toast's internal message handling. A
 * static block uses reflection to reach Toast's mTN field and that object's mHandler field; each
 * show method builds a toast, swaps that handler for a SafeHandler wrapping it, then calls show
 * and catches a NullPointerException from show itself. The entry points differ only in how the
 * toast is built: a custom toast, a centered toast that is skipped while toasts are suppressed,
 * and a platform toast with optional gravity.
 */
package com.brisario.viewcommon.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.lang.reflect.Field;

import dalvolin.logging.SdkLog;

/**
 * 通过替换 Toast 内部的 Handler，避免显示 Toast 时的异常导致崩溃
 */
public class SafeToast {
    private static final String LOG_TAG = "Dalvolin";
    /**
     * Both fields stay null if the lookup fails; hookHandler then throws NullPointerException
     * inside its try, logs it, and the toast is shown with its original handler.
     */
    private static Field toastHandlerField;
    private static Field toastTnField;

    /**
     * The no-argument Handler constructor binds it to the calling thread's Looper, so construction
     * throws on a thread without one and hookHandler logs that failure.
     */
    private static class SafeHandler extends Handler {

        private final Handler wrappedHandler;

        SafeHandler(Handler wrappedHandler) {
            this.wrappedHandler = wrappedHandler;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // The super call runs the message's callback or else handleMessage below, so any
                // Exception from either is logged and that message is dropped.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                SdkLog.logException(e, "[%s] - SafeHandler dispatchMessage error, token has been removed !", LOG_TAG);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Delegation keeps the original handling, now running inside the try of
            // dispatchMessage.
            wrappedHandler.handleMessage(msg);//需要委托给原Handler执行
        }
    }

    static {
        try {
            Field tn = Toast.class.getDeclaredField("mTN");
            tn.setAccessible(true);
            toastTnField = tn;
            // mHandler is looked up on the declared type of mTN, not on Toast itself.
            Field pHandler = tn.getType().getDeclaredField("mHandler");
            pHandler.setAccessible(true);
            toastHandlerField = pHandler;
        } catch (Exception e) {
            SdkLog.logError("[%s] - Get mTN or mHandler field error !", LOG_TAG);
        }
    }

    private static void hookHandler(Toast toast) {
        try {
            Object tn = toastTnField.get(toast);
            Handler preHandler = (Handler) toastHandlerField.get(tn);
            // The swap must happen before show, because show leads to messages delivered through
            // this handler.
            toastHandlerField.set(tn, new SafeHandler(preHandler));
        } catch (Exception e) {
            SdkLog.logException(e, "[%s] - Safe toast hook fail !", LOG_TAG);
        }
    }

    private SafeToast() {
    }

    @SuppressLint("ShowToast")
    public static void showCustomToast(Context context, CharSequence msg, int duration) {
        Toast toast = ToastUtil.createCustomToast(context, msg, duration);
        hookHandler(toast);
        try {
            toast.show();
        } catch (NullPointerException e) {
            SdkLog.logException(e, "[%s] - Show toast error, INotificationManager is null !", LOG_TAG);
        }
    }

    @SuppressLint("ShowToast")
    public static void showToastIfAllowed(Context context, CharSequence msg, int duration) {
        // Returns before any toast is created.
        if (DalvolinEnvUtils.isToastSuppressed()) {
            return;
        }
        Toast toast = ToastUtil.createCenterToast(context, msg, duration);
        hookHandler(toast);
        try {
            toast.show();
        } catch (NullPointerException e) {
            SdkLog.logException(e, "[%s] - Show toast error, INotificationManager is null !", LOG_TAG);
        }
    }

    @SuppressLint("ShowToast")
    public static void showToast(Context context, CharSequence msg, int duration) {
        showToastWithGravity(context, msg, duration, Gravity.NO_GRAVITY);
    }

    @SuppressLint("ShowToast")
    public static void showToastWithGravity(Context context, CharSequence msg, int duration, int gravity) {
        // The application context keeps the toast from holding a reference to an activity.
        context = context.getApplicationContext();
        Toast toast = Toast.makeText(context, msg, duration);

        hookHandler(toast);
        try {
            // NO_GRAVITY leaves the platform's default position.
            if (gravity != Gravity.NO_GRAVITY) {
                toast.setGravity(gravity, 0, 0);
            }
            toast.show();
        } catch (NullPointerException e) {
            SdkLog.logException(e, "[%s] - Show toast error, INotificationManager is null !", LOG_TAG);
        }
    }
}
