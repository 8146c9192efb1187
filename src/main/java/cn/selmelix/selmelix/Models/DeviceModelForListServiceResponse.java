/*
 * Server response listing every device entry returned for a user as DeviceModelForList records.
 */
package cn.selmelix.selmelix.Models;

import java.util.List;

// *******************************************************************
// 服务器返回UserId对应的所有设备
// *******************************************************************
public class DeviceModelForListServiceResponse extends ServiceResponse {
    public List<DeviceModelForList> result;
}
