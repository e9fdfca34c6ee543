/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): an RCSP command. */
package com.jieli.bluetooth.bean.base;

/** A command: its id, its parameter, and the status and response the device answered with. */
public class CommandBase<P, R> {
    private final int id;
    private final P param;
    private int status;
    private R response;

    public CommandBase(int id, P param) {
        this.id = id;
        this.param = param;
    }

    public int getId() { return id; }

    public P getParam() { return param; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public R getResponse() { return response; }

    public void setResponse(R response) { this.response = response; }
}
