package com.dalvolin.sdk;

/**
 * A module instance that a full data clear releases (DalvolinSdk.release): it deletes what it stored.
 */
public interface DalvolinModule {

    void clear();
}
