/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): Bluetooth constants. */
package com.jieli.bluetooth.constant;

import java.util.UUID;

public class BluetoothConstant {
    /** The standard Client Characteristic Configuration descriptor. */
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
