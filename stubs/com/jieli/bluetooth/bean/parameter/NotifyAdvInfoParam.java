/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the parameter of an advertising-info notification. */
package com.jieli.bluetooth.bean.parameter;


public class NotifyAdvInfoParam {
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

    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public int getVid() { return vid; }
    public void setVid(int vid) { this.vid = vid; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public String getEdrAddr() { return edrAddr; }
    public void setEdrAddr(String edrAddr) { this.edrAddr = edrAddr; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public boolean isLeftCharging() { return leftCharging; }
    public void setLeftCharging(boolean leftCharging) { this.leftCharging = leftCharging; }
    public int getLeftDeviceQuantity() { return leftDeviceQuantity; }
    public void setLeftDeviceQuantity(int leftDeviceQuantity) { this.leftDeviceQuantity = leftDeviceQuantity; }
    public boolean isRightCharging() { return rightCharging; }
    public void setRightCharging(boolean rightCharging) { this.rightCharging = rightCharging; }
    public int getRightDeviceQuantity() { return rightDeviceQuantity; }
    public void setRightDeviceQuantity(int rightDeviceQuantity) { this.rightDeviceQuantity = rightDeviceQuantity; }
    public boolean isDeviceCharging() { return deviceCharging; }
    public void setDeviceCharging(boolean deviceCharging) { this.deviceCharging = deviceCharging; }
    public int getChargingBinQuantity() { return chargingBinQuantity; }
    public void setChargingBinQuantity(int chargingBinQuantity) { this.chargingBinQuantity = chargingBinQuantity; }
}
