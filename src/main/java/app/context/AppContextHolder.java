/*
 * Holds one shared, lazily created instance that forwards settings and context requests to a
 * provider installed with setProvider. Until a provider is set, both getters return null instead
 * of failing.
 */
package app.context;

import android.content.Context;

import settings.Settings;

public class AppContextHolder implements ContextProvider {

    private static AppContextHolder instance;

    private ContextProvider provider;

    private AppContextHolder(){}

    /**
     * Checks for null once, then again under the class lock, so racing first callers create only
     * one instance.
     */
    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    @Override
    public Settings getSettings() {
        return provider==null?null:provider.getSettings();
    }

    @Override
    public Context getContext() {
        return provider == null?null:provider.getContext();
    }

    public ContextProvider getProvider() {
        return provider;
    }

    public void setProvider(ContextProvider provider) {
        this.provider = provider;
    }
}
