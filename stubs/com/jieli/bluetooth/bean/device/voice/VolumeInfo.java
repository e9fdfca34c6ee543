/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a device volume. */
package com.jieli.bluetooth.bean.device.voice;

public class VolumeInfo {
    private int volume;
    private int maxVol;

    public int getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = volume; }
    public int getMaxVol() { return maxVol; }
    public void setMaxVol(int maxVol) { this.maxVol = maxVol; }
}
