/*
 * Shows each nearby module's MAC address in its own row through the base adapter's default text.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.app.Activity;

import cn.selmelix.selmelix.Activities.TextItemAdapter;
import cn.selmelix.selmelix.R;

import java.util.List;

/**
 * Nearby unbound devices: one row per MAC address, in list order.
 */
public class NearDeviceListAdapter extends TextItemAdapter<String> {

    /**
     * The base adapter's getItem returns the MAC string itself.
     */
    public NearDeviceListAdapter(Activity activity, List<String> list) {
        super(activity, list, R.layout.near_device_list_item, R.id.tvMacAddress);
    }
}
