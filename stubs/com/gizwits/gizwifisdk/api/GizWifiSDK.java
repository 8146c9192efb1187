// Stand-in for the Gizwits Wi-Fi SDK (not served by any registry): a device stand-in. The Wi-Fi
// modules waiting on this machine's Wi-Fi are a setting, the JVM system property "gizwits.modules":
// their MAC addresses, comma-separated (unset or empty: none). Onboarding joins the first of them to
// the given Wi-Fi; discovery lists them all. Answers go to the listener on the main thread.
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GizWifiSDK {
    private static final String MODULES_PROPERTY = "gizwits.modules";

    private static GizWifiSDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GizWifiSDKListener listener;
    private Map<String, String> appInfo;
    private List<? extends Map<String, String>> productInfo;

    private GizWifiSDK() {
    }

    public static synchronized GizWifiSDK sharedInstance() {
        if (instance == null) {
            instance = new GizWifiSDK();
        }
        return instance;
    }

    /** Keeps the app and product info; serverInfo (null from the app) and the domain flag are unused. */
    public void startWithAppInfo(Context context, Map<String, String> appInfo,
                                 List<? extends Map<String, String>> productInfo,
                                 Map<String, String> serverInfo, boolean autoSetDeviceDomain) {
        this.appInfo = appInfo;
        this.productInfo = productInfo;
    }

    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    /** The app asks for the nearby networks but listens to no answer, so nothing is sent back. */
    public void getSSIDList() {
    }

    /**
     * Sends the Wi-Fi name and key to a waiting module. Succeeds with the first module of the
     * setting when a name is given and a module is there; otherwise reports a failure.
     */
    public void setDeviceOnboardingDeploy(String ssid, String key, GizWifiConfigureMode mode,
                                          String softAPSSIDPrefix, int timeout,
                                          List<GizWifiGAgentType> types, boolean bind) {
        // key, mode, softAPSSIDPrefix, timeout, types and bind are ignored, and the answer is
        // posted at once. The Gizwits SDK answers only after a module joins or the timeout runs
        // out.
        final GizWifiErrorCode result;
        GizWifiDevice device = null;
        List<GizWifiDevice> modules = waitingModules();
        if (ssid == null || ssid.isEmpty()) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else if (modules.isEmpty()) {
            result = GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT;
        } else {
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
            device = modules.get(0);
        }
        final GizWifiDevice joined = device;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didSetDeviceOnboarding(result, joined);
                }
            }
        });
    }

    /** Reports every module of the setting as found on this Wi-Fi; the account is not checked. */
    public void getBoundDevices(String uid, String token) {
        final List<GizWifiDevice> modules = waitingModules();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, modules);
                }
            }
        });
    }

    private static List<GizWifiDevice> waitingModules() {
        List<GizWifiDevice> modules = new ArrayList<GizWifiDevice>();
        String setting = System.getProperty(MODULES_PROPERTY, "");
        for (String mac : setting.split(",")) {
            mac = mac.trim();
            if (!mac.isEmpty()) {
                modules.add(new GizWifiDevice(mac));
            }
        }
        return modules;
    }
}
