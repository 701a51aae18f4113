package com.vallavan.lib.leto.utils.device.rom;

import java.lang.reflect.Method;

/** Reads the phone's system properties (android.os.SystemProperties, reached by reflection). */
public class SystemPropertyHelper {

    private static final SystemPropertyHelper instance = new SystemPropertyHelper();

    public static SystemPropertyHelper getInstance() {
        return instance;
    }

    /** The property's value; "" when it is not set or cannot be read. */
    public String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
