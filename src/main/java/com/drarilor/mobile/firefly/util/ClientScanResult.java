/*
 * Plain holder for one device found on the local network: its IP address, hardware address, device
 * string and a reachability flag, all set by the constructor and changeable through setters.
 */
package com.drarilor.mobile.firefly.util;

/**
 * 局域网内的扫描到的设备对象
 */
public class ClientScanResult {

    private String IpAddr;
    private String HWAddr;
    private String Device;

    /**
     * 内部做连接状态判断
     */
    private boolean isReachable;
    /**
     * Stores its arguments as given, null included. The reachability flag is only recorded, and
     * nothing here tests a connection.
     */
    public ClientScanResult(String ipAddr, String hWAddr, String device,
                            boolean isReachable) {
        super();
        IpAddr = ipAddr;
        HWAddr = hWAddr;
        Device = device;
        this.isReachable = isReachable;
    }

    public String getIpAddr() {
        return IpAddr;
    }

    public void setIpAddr(String ipAddr) {
        IpAddr = ipAddr;
    }

    public String getHWAddr() {
        return HWAddr;
    }

    public void setHWAddr(String hWAddr) {
        HWAddr = hWAddr;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public boolean isReachable() {
        return isReachable;
    }

    public void setReachable(boolean isReachable) {
        this.isReachable = isReachable;
    }

}
