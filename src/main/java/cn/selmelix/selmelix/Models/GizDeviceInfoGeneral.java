/*
 * Wraps one device's attributes together with its did identifier and an int updated_at value, as
 * one whole record.
 */
package cn.selmelix.selmelix.Models;

import java.io.Serializable;

// *******************************************************************
// 服务器返回的整个Json数据
// *******************************************************************
public class GizDeviceInfoGeneral implements Serializable {

    public int updated_at ;
    public String did ;
    public GizDeviceInfo attr;
}
