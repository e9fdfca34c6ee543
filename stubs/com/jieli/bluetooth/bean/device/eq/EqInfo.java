/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): an equaliser setting. */
package com.jieli.bluetooth.bean.device.eq;

public class EqInfo {
    private final int mode;
    private final byte[] value;
    private final int[] freqs;
    private boolean dynamic;

    public EqInfo(int mode, byte[] value, int[] freqs) {
        this.mode = mode;
        this.value = value;
        this.freqs = freqs;
    }

    public int getMode() { return mode; }
    public byte[] getValue() { return value; }
    public int[] getFreqs() { return freqs; }
    public int getCount() { return value.length; }
    public boolean isDynamic() { return dynamic; }
    public void setDynamic(boolean dynamic) { this.dynamic = dynamic; }
}
