package cn.valnetia.gamemaster.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The click accessibility service the one-key and auto-click tools need: PermissionsManager
 * checks whether the user has turned it on in the system's accessibility settings.
 */
public class GamemasterClickAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
