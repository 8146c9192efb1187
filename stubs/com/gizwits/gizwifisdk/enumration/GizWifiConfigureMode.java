// Stand-in for the Gizwits Wi-Fi SDK (not served by any registry): the onboarding mode the app
// passes to setDeviceOnboardingDeploy.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiConfigureMode {
    GizWifiAirLink
}
