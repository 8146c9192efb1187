/*
 * Serializable record of one device entry returned for a user, holding its ids, owner, AES key,
 * status, platform, product key and MAC address, all as strings.
 */
package cn.selmelix.selmelix.Models;

import java.io.Serializable;

// *******************************************************************
// 服务器返回UserId对应的所有设备
// *******************************************************************
public class DeviceModelForList implements Serializable {
    public String DeviceId;
    public String Name;
    public String Owner;
    public String RootId;
    public String SubDomainId;
    public String AesKey;
    public String PhysicalDeviceId;
    public String GatewayDeviceId;
    public String Status;
    public String Platform;
    public String Product_Key;
    public String Mac;
}
