/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): an error with its code and message. */
package com.jieli.bluetooth.bean.base;

public class BaseError {
    private int code;
    private String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "BaseError{code=" + code + ", message=" + message + "}"; }
}
