/*
 * Supplies the Settings object and the Android Context to callers.
 */
package app.context;

import android.content.Context;

import settings.Settings;

public interface ContextProvider {
    Settings getSettings();
    Context getContext();
}
