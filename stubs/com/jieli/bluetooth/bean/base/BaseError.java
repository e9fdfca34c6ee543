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
    /** The code a caller reports: a bad status is its own code. */
    public int getSubCode() { return code; }

    /** The device answered a command with a status other than 0. */
    public static BaseError buildResponseBadStatus(int status, int id, int opCodeSn) {
        return new BaseError(status, "command " + id + " (sn " + opCodeSn + ") answered status " + status);
    }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "BaseError{code=" + code + ", message=" + message + "}"; }
}
