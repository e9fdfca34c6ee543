/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a GATT characteristic to subscribe to: service, characteristic and the property it needs. */
package com.jieli.bluetooth.bean.ble;

import java.util.UUID;

public class BleCharacteristic {
    private final UUID serviceUUID;
    private final UUID characteristicUUID;
    private final int requiredProperty;

    public BleCharacteristic(UUID serviceUUID, UUID characteristicUUID, int requiredProperty) {
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.requiredProperty = requiredProperty;
    }

    public UUID getServiceUUID() { return serviceUUID; }
    public UUID getCharacteristicUUID() { return characteristicUUID; }
    public int getRequiredProperty() { return requiredProperty; }

    /** Whether the given property bits share a bit with the required ones. */
    public boolean hasProperty(int property) { return (requiredProperty & property) != 0; }
}
