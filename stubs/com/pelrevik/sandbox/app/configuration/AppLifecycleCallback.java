// Stand-in for the sandbox engine (com.pelrevik.sandbox): a callback told when a guest app's Application has been
// created inside the space.
package com.pelrevik.sandbox.app.configuration;

import android.app.Application;

public class AppLifecycleCallback {

    public void afterApplicationOnCreate(String packageName, String processName, Application application, int userId) {
    }
}
