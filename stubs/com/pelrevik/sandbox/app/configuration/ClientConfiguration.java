// Stand-in for the sandbox engine (com.pelrevik.sandbox): what the host app tells the engine about itself.
package com.pelrevik.sandbox.app.configuration;

public abstract class ClientConfiguration {

    public abstract String getHostPackageName();

    public boolean isEnableDaemonService() {
        return false;
    }
}
