/*
 * Server response carrying a physical device id, an OpenId and a primitive boolean result.
 */
package cn.selmelix.selmelix.Models;

public class DeviceMainParamServiceResponse extends ServiceResponse {
    public String physicalDeviceId;
    public boolean result;
    public String openId;
}
