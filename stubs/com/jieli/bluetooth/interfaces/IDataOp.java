/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a bean that goes to and from bytes. */
package com.jieli.bluetooth.interfaces;

public interface IDataOp {
    int parseData(byte[] data);

    byte[] toData();
}
