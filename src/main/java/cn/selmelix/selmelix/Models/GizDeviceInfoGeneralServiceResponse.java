/*
 * Server response carrying one GizDeviceInfoGeneral result, plus an int index held alongside it.
 */
package cn.selmelix.selmelix.Models;

// *******************************************************************
// 服务器返回的整个Json数据
// *******************************************************************
public class GizDeviceInfoGeneralServiceResponse extends ServiceResponse {
    public int index;
    public GizDeviceInfoGeneral result;
}
