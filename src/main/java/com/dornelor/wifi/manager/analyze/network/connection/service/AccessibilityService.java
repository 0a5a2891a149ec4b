package com.dornelor.wifi.manager.analyze.network.connection.service;

import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service; ConnectionUtils checks whether the user has turned it on.
 */
public class AccessibilityService extends android.accessibilityservice.AccessibilityService {

    /**
     * Events are ignored; the service does its part only by being turned on.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
