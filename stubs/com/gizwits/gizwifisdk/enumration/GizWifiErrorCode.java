// Stand-in for the Gizwits Wi-Fi SDK (not served by any registry): result codes of the device
// stand-in, GIZ_SDK_SUCCESS as the app checks it, plus the two failures the stand-in can report.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
    GIZ_SDK_SUCCESS,
    /** Onboarding was asked without a Wi-Fi name. */
    GIZ_SDK_PARAM_INVALID,
    /** No module waits on this Wi-Fi, so none joined it before the timeout. */
    GIZ_SDK_DEVICE_CONFIG_TIMEOUT
}
