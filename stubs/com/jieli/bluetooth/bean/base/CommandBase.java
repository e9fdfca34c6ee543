/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): an RCSP command. */
package com.jieli.bluetooth.bean.base;

/** A command: its id, its parameter, and the status and response the device answered with. */
public class CommandBase<P, R> {
    private static final java.util.concurrent.atomic.AtomicInteger SEQUENCE = new java.util.concurrent.atomic.AtomicInteger();

    /** Each command takes the next sequence number, 0 to 255. */
    private final int opCodeSn = SEQUENCE.getAndIncrement() & 0xFF;
    private final int id;
    private final String name;
    private final int opCode;
    private P param;
    private int status;
    private R response;

    public CommandBase(int id, P param) {
        this(id, null, 0);
        this.param = param;
    }

    public CommandBase(int id, String name, int opCode) {
        this.id = id;
        this.name = name;
        this.opCode = opCode;
    }

    public void setParam(P param) { this.param = param; }

    public int getId() { return id; }
    public int getOpCodeSn() { return opCodeSn; }

    public P getParam() { return param; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public R getResponse() { return response; }

    public void setResponse(R response) { this.response = response; }
}
