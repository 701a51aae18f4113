/*
 * Process-wide settings store backed by the private SharedPreferences file service_settings,
 * holding an fd error code and a gray script version. getInstance lazily creates the single
 * instance with double-checked locking on a volatile field. The typed getters return the default
 * when the stored value has another type, and putValue chooses the editor method from the runtime
 * type of the value and saves with apply. The fd error code is also cached in a field so that
 * setting an unchanged value skips the write.
 */
package com.dalvolin.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class ServiceSettings {

    private static final String FD_ERROR_CODE_KEY = "key_request_mobile_fd_error_code";
    private static final String GRAY_SCRIPT_VERSION_KEY = "key_gray_script_version";

    private static final String PREFS_NAME = "service_settings";

    private final SharedPreferences prefs;
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed instance.
     */
    private static volatile ServiceSettings instance;

    /**
     * Cached copy of the stored code, loaded in the constructor; setFdErrorCode compares against
     * it, while getFdErrorCode reads the preferences each time.
     */
    private int fdErrorCode;

    @NonNull
    public static ServiceSettings getInstance(@NonNull Context uiContext) {
        if (instance == null) {
            synchronized (ServiceSettings.class) {
                if (instance == null) {
                    // The context of the first caller decides which preferences are opened;
                    // contexts passed later are ignored.
                    instance = new ServiceSettings(uiContext);
                }
            }
        }
        return instance;
    }

    private ServiceSettings(@NonNull Context uiContext) {
        this.prefs = uiContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.fdErrorCode = getInt(FD_ERROR_CODE_KEY, 0);
    }

    @NonNull
    public String getGrayScriptVersion() {
        return getString(GRAY_SCRIPT_VERSION_KEY, "");
    }

    /**
     * 读取一个int类型的值
     *
     * @param key          该值的键
     * @param defaultValue 如果没有该键，则返回的值
     * @return 该键的值
     */
    synchronized int getInt(String key, int defaultValue) {
        try {
            return prefs.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            // 可能曾经用long格式保存过，所以这里尝试用Long格式读取
            try {
                // A value stored as a long is cast to int, keeping only its low 32 bits.
                return (int) prefs.getLong(key, defaultValue);
            } catch (ClassCastException ee) {
                // ignore
            }
            return defaultValue;
        }
    }

    /**
     * 获取记录的 fd 错误码
     */
    public int getFdErrorCode() {
        return getInt(FD_ERROR_CODE_KEY, 0);
    }

    /**
     * 读取一个String类型的值
     *
     * @param key          该值的键
     * @param defaultValue 如果没有该键，则返回的值
     * @return 该键的值
     */
    synchronized String getString(String key, String defaultValue) {
        try {
            return prefs.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * 记录 fd 错误码（有变化时才保存）
     */
    public void setFdErrorCode(int FdErrorCode) {
        // Skips the write when the value equals the cached one, e.g. setting 0 on a fresh store
        // writes nothing.
        if (FdErrorCode != this.fdErrorCode) {
            this.fdErrorCode = FdErrorCode;
            putValue(FD_ERROR_CODE_KEY, FdErrorCode);
        }
    }

    /**
     * 保存一个值
     *
     * @param key   该值的键
     * @param value 该值的值，为 null 时删除该键
     */
    synchronized void putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long)value);
        } else {
            // Any other type, such as Float, throws instead of being saved.
            throw new RuntimeException(String.format("setValue(\"%s\", %s) not implemented", key, value.getClass().getName()));
        }
        editor.apply();
    }

    /**
     * 保存灰度ipscript的版本号
     */
    public void setGrayScriptVersion(String grayScriptVersion) {
        // Passing null removes the key, after which getGrayScriptVersion returns its empty
        // default.
        putValue(GRAY_SCRIPT_VERSION_KEY, grayScriptVersion);
    }

}
