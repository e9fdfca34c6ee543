/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the earbuds settings and state: battery, work mode, keys, lights. */
package com.jieli.bluetooth.bean.response;

public class ADVInfoResponse {
    private int pid;
    private int vid;
    private int uid;
    private int leftDeviceQuantity;
    private boolean leftCharging;
    private int rightDeviceQuantity;
    private boolean rightCharging;
    private int chargingBinQuantity;
    private boolean deviceCharging;
    private String deviceName;
    private int micChannel;
    private int workModel;
    private int inEarSettings;
    private int language;
    private int[] modes;
    private java.util.List<KeySettings> keySettingsList;
    private java.util.List<LedSettings> ledSettingsList;

    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public int getVid() { return vid; }
    public void setVid(int vid) { this.vid = vid; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public int getLeftDeviceQuantity() { return leftDeviceQuantity; }
    public void setLeftDeviceQuantity(int leftDeviceQuantity) { this.leftDeviceQuantity = leftDeviceQuantity; }
    public boolean isLeftCharging() { return leftCharging; }
    public void setLeftCharging(boolean leftCharging) { this.leftCharging = leftCharging; }
    public int getRightDeviceQuantity() { return rightDeviceQuantity; }
    public void setRightDeviceQuantity(int rightDeviceQuantity) { this.rightDeviceQuantity = rightDeviceQuantity; }
    public boolean isRightCharging() { return rightCharging; }
    public void setRightCharging(boolean rightCharging) { this.rightCharging = rightCharging; }
    public int getChargingBinQuantity() { return chargingBinQuantity; }
    public void setChargingBinQuantity(int chargingBinQuantity) { this.chargingBinQuantity = chargingBinQuantity; }
    public boolean isDeviceCharging() { return deviceCharging; }
    public void setDeviceCharging(boolean deviceCharging) { this.deviceCharging = deviceCharging; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public int getMicChannel() { return micChannel; }
    public int getWorkModel() { return workModel; }
    public void setWorkModel(int workModel) { this.workModel = workModel; }
    public int getInEarSettings() { return inEarSettings; }
    public int getLanguage() { return language; }
    public int[] getModes() { return modes; }
    public void setModes(int[] modes) { this.modes = modes; }
    public java.util.List<KeySettings> getKeySettingsList() { return keySettingsList; }
    public void setKeySettingsList(java.util.List<KeySettings> keySettingsList) { this.keySettingsList = keySettingsList; }
    public java.util.List<LedSettings> getLedSettingsList() { return ledSettingsList; }
    public void setLedSettingsList(java.util.List<LedSettings> ledSettingsList) { this.ledSettingsList = ledSettingsList; }

    public static class KeySettings {
        private int keyNum;
        private int action;
        private int function;

        public int getKeyNum() { return keyNum; }
        public void setKeyNum(int keyNum) { this.keyNum = keyNum; }
        public int getAction() { return action; }
        public void setAction(int action) { this.action = action; }
        public int getFunction() { return function; }
        public void setFunction(int function) { this.function = function; }
    }

    public static class LedSettings {
        private int scene;
        private int effect;

        public int getScene() { return scene; }
        public int getEffect() { return effect; }
    }
}
