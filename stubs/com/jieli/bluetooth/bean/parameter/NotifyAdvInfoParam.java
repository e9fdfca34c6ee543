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
    public int getAction() { return action; }
    public int getVid() { return vid; }
    public int getUid() { return uid; }
    public int getPid() { return pid; }
    public String getEdrAddr() { return edrAddr; }
    public int getDeviceType() { return deviceType; }
    public int getVersion() { return version; }
    public boolean isLeftCharging() { return leftCharging; }
    public int getLeftDeviceQuantity() { return leftDeviceQuantity; }
    public boolean isRightCharging() { return rightCharging; }
    public int getRightDeviceQuantity() { return rightDeviceQuantity; }
    public boolean isDeviceCharging() { return deviceCharging; }
    public int getChargingBinQuantity() { return chargingBinQuantity; }
}
