/*
 * Mutable holder for one scanned client: its IP address, hardware address, device string and a
 * reachability flag, each read and replaced through getter and setter pairs.
 */
package com.seldelor.smarttransceiversetting;

public class ClientScanResult {

    private String IpAddr;
    private String HWAddr;
    private String Device;
    private boolean isReachable;

    /**
     * The fourth argument becomes the flag that isReachable returns and setReachable replaces.
     */
    public ClientScanResult(String ipAddr, String hWAddr, String device, boolean isPortOk) {
        super();
        IpAddr = ipAddr;
        HWAddr = hWAddr;
        Device = device;
        isReachable = isPortOk;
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

    public void setReachable(boolean isPortOk) {
        this.isReachable = isPortOk;
    }
}
