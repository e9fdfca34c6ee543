/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): an OTA error with its code and message. */
package com.jieli.jl_bt_ota.model.base;

public class BaseError {
    private final int code;
    private final String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
