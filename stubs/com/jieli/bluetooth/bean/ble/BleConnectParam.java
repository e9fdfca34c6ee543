/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): how to connect a BLE device. */
package com.jieli.bluetooth.bean.ble;

public class BleConnectParam {
    private boolean mandatoryUseBLE;
    private int mtu = 20;
    private boolean reconnect;
    private boolean autoConnectBle;
    private boolean useBleBondWay;
    private int reconnectDelay;
    private int transport;
    private int preferredPhy;
    private int timeout = 8000;

    public BleConnectParam setMandatoryUseBLE(boolean v) { mandatoryUseBLE = v; return this; }
    public BleConnectParam setMtu(int v) { mtu = v; return this; }
    public BleConnectParam setReconnect(boolean v) { reconnect = v; return this; }
    public BleConnectParam setAutoConnectBle(boolean v) { autoConnectBle = v; return this; }
    public boolean isAutoConnectBle() { return autoConnectBle; }
    public BleConnectParam setUseBleBondWay(boolean v) { useBleBondWay = v; return this; }
    public BleConnectParam setReconnectDelay(int v) { reconnectDelay = v; return this; }
    public BleConnectParam setTransport(int v) { transport = v; return this; }
    public int getTransport() { return transport; }
    public BleConnectParam setPreferredPhy(int v) { preferredPhy = v; return this; }
    public int getPreferredPhy() { return preferredPhy; }
    public int getTimeout() { return timeout; }
}
