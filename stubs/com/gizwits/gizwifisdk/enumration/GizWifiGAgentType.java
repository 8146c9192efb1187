// Stand-in for the Gizwits Wi-Fi SDK (not served by any registry): the Wi-Fi module type the app
// passes to setDeviceOnboardingDeploy.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
    GizGAgentHF
}
