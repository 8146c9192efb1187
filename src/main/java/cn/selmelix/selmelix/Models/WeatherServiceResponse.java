/*
 * Server response for a live weather query, holding one Weather record in its weather field.
 */
package cn.selmelix.selmelix.Models;

// *******************************************************************
// 实时天气查询 的天气服务器反馈
// *******************************************************************
public class WeatherServiceResponse extends ServiceResponse {
    public Weather weather;
}
