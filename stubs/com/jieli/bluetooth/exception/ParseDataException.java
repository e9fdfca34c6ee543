/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): bytes that do not parse. */
package com.jieli.bluetooth.exception;

public class ParseDataException extends Exception {
    public ParseDataException(int code) {
        super("parse data failed: " + code);
    }
}
