// Stand-in for the Gizwits Wi-Fi SDK (not served by any registry): a Wi-Fi module found by the
// device stand-in GizWifiSDK, known by its MAC address.
package com.gizwits.gizwifisdk.api;

public class GizWifiDevice {
    private final String macAddress;

    GizWifiDevice(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
