/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): small helpers. */
package com.jieli.bluetooth.utils;

import java.util.Locale;
import java.util.Objects;

public class CommonUtil {
    public static String formatString(String format, Object... args) { return String.format(Locale.ENGLISH, format, args); }

    public static long getCurrentTime() { return System.currentTimeMillis(); }

    public static <T> T checkNotNull(T value) { return Objects.requireNonNull(value); }

    /** From Android 12 touching connections needs BLUETOOTH_CONNECT. */
    public static boolean checkHasConnectPermission(android.content.Context context) {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S
                || context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
}
