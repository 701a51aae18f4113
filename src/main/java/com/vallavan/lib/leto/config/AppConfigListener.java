package com.vallavan.lib.leto.config;

/** Told when a running game's config is updated from the server (AppConfig.triggerUpdatedEvent). */
public interface AppConfigListener {

    void onConfigChanged();
}
