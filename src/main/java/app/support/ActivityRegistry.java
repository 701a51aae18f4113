package app.support;

import android.app.Activity;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class ActivityRegistry {
    /**
     * Process-wide shared state; currentActivity stays null until something assigns it.
     */
    public static Activity currentActivity;
    /**
     * Binders are looked up by string key; putting an existing key replaces its binder.
     */
    public static Map<String, IBinder> binders = new HashMap<>();
}
