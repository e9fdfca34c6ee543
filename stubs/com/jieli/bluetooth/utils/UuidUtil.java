/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): UUID helpers. */
package com.jieli.bluetooth.utils;

import java.util.UUID;

public class UuidUtil {
    /** The 16-bit short form of a Bluetooth base UUID, e.g. "ae01", or the whole UUID otherwise. */
    public static String read16BitUUID(UUID uuid) {
        if (uuid == null) return null;
        String s = uuid.toString();
        return s.endsWith("-0000-1000-8000-00805f9b34fb") && s.startsWith("0000") ? s.substring(4, 8) : s;
    }
}
