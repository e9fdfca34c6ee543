/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): what a device reports about itself. */
package com.jieli.bluetooth.bean.response;

public class TargetInfoResponse {
    private String versionName;
    private int versionCode;
    private String protocolVersion;
    private String edrAddr;
    private String bleAddr;
    private int edrStatus;
    private String name;
    private String license;
    private int volume;
    private int maxVol;
    private int quantity;
    private int sdkType;
    /** The device asks for a firmware update before anything else, or saves power. */
    private boolean mandatoryUpgrade;
    private boolean lowPowerMode;
    /** The storages the device has; earbuds have none. */
    private boolean supportUsb;
    private boolean supportSd0;
    private boolean supportSd1;

    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getProtocolVersion() { return protocolVersion; }
    public void setProtocolVersion(String protocolVersion) { this.protocolVersion = protocolVersion; }
    public String getEdrAddr() { return edrAddr; }
    public void setEdrAddr(String edrAddr) { this.edrAddr = edrAddr; }
    public String getBleAddr() { return bleAddr; }
    public void setBleAddr(String bleAddr) { this.bleAddr = bleAddr; }
    public int getEdrStatus() { return edrStatus; }
    public void setEdrStatus(int edrStatus) { this.edrStatus = edrStatus; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLicense() { return license; }
    public void setLicense(String license) { this.license = license; }
    public int getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = volume; }
    public int getMaxVol() { return maxVol; }
    public void setMaxVol(int maxVol) { this.maxVol = maxVol; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public int getSdkType() { return sdkType; }
    public void setSdkType(int sdkType) { this.sdkType = sdkType; }
    public boolean isSupportUsb() { return supportUsb; }
    public boolean isSupportSd0() { return supportSd0; }
    public boolean isSupportSd1() { return supportSd1; }
    public boolean isMandatoryUpgrade() { return mandatoryUpgrade; }
    public boolean isLowPowerMode() { return lowPowerMode; }
}
