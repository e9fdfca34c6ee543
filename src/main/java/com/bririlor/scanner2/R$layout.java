/*
 * Android resource ID of the camera scan activity layout.
 */
package com.bririlor.scanner2;

public final class R$layout {
    public static int activity_camera_scan = 2131492892;

    private R$layout() {
    }
}
