/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the preset equaliser curves. */
package com.jieli.bluetooth.bean.device.eq;

public class EqPresetInfo {
    private int number;
    private int[] freqs;
    private java.util.List<EqInfo> eqInfos;

    public int getNumber() { return number; }
    public int[] getFreqs() { return freqs; }
    public java.util.List<EqInfo> getEqInfos() { return eqInfos; }
}
