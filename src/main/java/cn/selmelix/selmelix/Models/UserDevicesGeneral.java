/*
 * Groups a user id with the list of every device entry available to that user.
 */
package cn.selmelix.selmelix.Models;

import java.util.List;

// *******************************************************************
// 服务器返回UserId对应的所有设备整体
// *******************************************************************
public class UserDevicesGeneral {
    public String UserId;
    public List<DeviceModelForList> UserAllAbleDevices;
}
