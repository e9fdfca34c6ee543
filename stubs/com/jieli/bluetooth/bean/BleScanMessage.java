/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): what a device advertises while scanned. */
package com.jieli.bluetooth.bean;

public class BleScanMessage {
    private int seq;
    private int action;
    private int vid;
    private int uid;
    private int pid;
    private String edrAddr;
    private int deviceType;
    private int version;
    private boolean leftCharging;
    private int leftDeviceQuantity;
    private boolean rightCharging;
    private int rightDeviceQuantity;
    private boolean deviceCharging;
    private int chargingBinQuantity;
    private int rssi;

    private boolean enableConnect;

    /** Whether the device can be connected from this advert. */
    public BleScanMessage setEnableConnect(boolean enableConnect) { this.enableConnect = enableConnect; return this; }
    public BleScanMessage setSeq(int seq) { this.seq = seq; return this; }
    public BleScanMessage setAction(int action) { this.action = action; return this; }
    public int getVid() { return vid; }
    public BleScanMessage setVid(int vid) { this.vid = vid; return this; }
    public int getUid() { return uid; }
    public BleScanMessage setUid(int uid) { this.uid = uid; return this; }
    public int getPid() { return pid; }
    public BleScanMessage setPid(int pid) { this.pid = pid; return this; }
    public BleScanMessage setEdrAddr(String edrAddr) { this.edrAddr = edrAddr; return this; }
    public BleScanMessage setDeviceType(int deviceType) { this.deviceType = deviceType; return this; }
    public BleScanMessage setVersion(int version) { this.version = version; return this; }
    public boolean isLeftCharging() { return leftCharging; }
    public BleScanMessage setLeftCharging(boolean leftCharging) { this.leftCharging = leftCharging; return this; }
    public int getLeftDeviceQuantity() { return leftDeviceQuantity; }
    public BleScanMessage setLeftDeviceQuantity(int leftDeviceQuantity) { this.leftDeviceQuantity = leftDeviceQuantity; return this; }
    public boolean isRightCharging() { return rightCharging; }
    public BleScanMessage setRightCharging(boolean rightCharging) { this.rightCharging = rightCharging; return this; }
    public int getRightDeviceQuantity() { return rightDeviceQuantity; }
    public BleScanMessage setRightDeviceQuantity(int rightDeviceQuantity) { this.rightDeviceQuantity = rightDeviceQuantity; return this; }
    public boolean isDeviceCharging() { return deviceCharging; }
    public BleScanMessage setDeviceCharging(boolean deviceCharging) { this.deviceCharging = deviceCharging; return this; }
    public int getChargingBinQuantity() { return chargingBinQuantity; }
    public BleScanMessage setChargingBinQuantity(int chargingBinQuantity) { this.chargingBinQuantity = chargingBinQuantity; return this; }
    public int getRssi() { return rssi; }
    public BleScanMessage setRssi(int rssi) { this.rssi = rssi; return this; }
}
