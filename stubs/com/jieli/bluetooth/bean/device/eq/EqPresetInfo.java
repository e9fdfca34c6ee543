/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the preset equaliser curves. */
package com.jieli.bluetooth.bean.device.eq;


public class EqPresetInfo {
    private int number;
    private int[] freqs;
    private java.util.List<EqInfo> eqInfos;

    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public int[] getFreqs() { return freqs; }
    public void setFreqs(int[] freqs) { this.freqs = freqs; }
    public java.util.List<EqInfo> getEqInfos() { return eqInfos; }
    public void setEqInfos(java.util.List<EqInfo> eqInfos) { this.eqInfos = eqInfos; }
}
