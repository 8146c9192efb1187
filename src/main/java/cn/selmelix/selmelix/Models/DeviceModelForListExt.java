/*
 * Adds UI and live state to a device list entry: its list cell view, a running flag, its list
 * position and the latest general device info. The constructor copies every inherited field from a
 * source entry. It never sets gizDeviceInfoGeneral, which stays null until assigned.
 */
package cn.selmelix.selmelix.Models;

import android.view.View;

import java.io.Serializable;

// *******************************************************************
// 服务器返回UserId对应的所有设备
// *******************************************************************
public class DeviceModelForListExt extends DeviceModelForList implements Serializable {
    public View viewCell;
    public Boolean isRunning;
    /**
     * List position of this device, as supplied by the caller.
     */
    public int index;
    public GizDeviceInfoGeneral gizDeviceInfoGeneral;

    public DeviceModelForListExt(DeviceModelForList deviceModelForList, View viewCell, Boolean isRunning, int index) {
        // Copy is field by field, so a field added to DeviceModelForList must also be copied here
        // or it stays null in the copy.
        this.DeviceId = deviceModelForList.DeviceId;
        this.Name = deviceModelForList.Name;
        this.Owner = deviceModelForList.Owner;
        this.RootId = deviceModelForList.RootId;
        this.SubDomainId = deviceModelForList.SubDomainId;
        this.AesKey = deviceModelForList.AesKey;
        this.PhysicalDeviceId = deviceModelForList.PhysicalDeviceId;
        this.GatewayDeviceId = deviceModelForList.GatewayDeviceId;
        this.Status = deviceModelForList.Status;
        this.Platform = deviceModelForList.Platform;
        this.Product_Key = deviceModelForList.Product_Key;
        this.Mac = deviceModelForList.Mac;
        this.viewCell = viewCell;
        this.isRunning = isRunning;
        this.index = index;
    }
}
