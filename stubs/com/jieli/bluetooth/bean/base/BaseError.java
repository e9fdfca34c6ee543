/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): an error with its code and message. */
package com.jieli.bluetooth.bean.base;

public class BaseError {
    private int code;
    private int subCode;
    private String message;

    public BaseError(int code, String message) {
        this(code, code, message);
    }

    public BaseError(int code, int subCode) {
        this(code, subCode, null);
    }

    /** A kind of error and the exact cause, as the connection layer reports them. */
    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() { return code; }
    public int getSubCode() { return subCode; }
    public void setMessage(String message) { this.message = message; }

    /** The device answered a command with a status other than 0. */
    public static BaseError buildResponseBadStatus(int status, int id, int opCodeSn) {
        return new BaseError(status, "command " + id + " (sn " + opCodeSn + ") answered status " + status);
    }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "BaseError{code=" + code + ", subCode=" + subCode + ", message=" + message + "}"; }
}
