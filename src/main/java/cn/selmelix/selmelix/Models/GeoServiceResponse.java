/*
 * Server response holding a single string result, with only the default constructor.
 */
package cn.selmelix.selmelix.Models;

// *******************************************************************
// 本服务器返回String值
// *******************************************************************
public class GeoServiceResponse extends ServiceResponse {
    public String result;
}
