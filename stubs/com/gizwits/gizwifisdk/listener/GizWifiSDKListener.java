// Stand-in for the Gizwits Wi-Fi SDK (not served by any registry): the callbacks of GizWifiSDK,
// each doing nothing until the app overrides it. They are called on the main thread.
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

public abstract class GizWifiSDKListener {
    /** Answer to setDeviceOnboardingDeploy; device is the module that joined, or null. */
    public void didSetDeviceOnboarding(GizWifiErrorCode result, GizWifiDevice device) {
    }

    /** Answer to getBoundDevices: the modules on this Wi-Fi. */
    public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
    }
}
