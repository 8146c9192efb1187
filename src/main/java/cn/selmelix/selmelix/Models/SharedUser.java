/*
 * Serializable record of one sharing entry: who shared which device, who received it, the
 * permission level as an int and the share code.
 */
package cn.selmelix.selmelix.Models;

import java.io.Serializable;

// *******************************************************************
// 分享列表
// *******************************************************************
public class SharedUser implements Serializable {
    public String niceName;  // 用户昵称
    public String OwnerOpenId;      // 分享者openId 用户ID
    public String headImgUrl;  // 用户头像URL
    public String PhysicalDeviceId;    // 分享的设备Id
    public int level;   // 权限等级
    public String beSharedOpendId;//被分享的openId
    public String ShareCode;
}
