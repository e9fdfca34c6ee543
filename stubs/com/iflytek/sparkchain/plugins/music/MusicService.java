/*
 * Stand-in for the SparkChain music plugin's accessibility service (vendor code, served by no
 * registry): the service whose window NodeFinder searches. It handles no events itself.
 */
package com.iflytek.sparkchain.plugins.music;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class MusicService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
