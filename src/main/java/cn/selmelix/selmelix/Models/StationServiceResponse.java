/*
 * Server response for a station query; its list sits in a field named response, not result.
 */
package cn.selmelix.selmelix.Models;

import java.util.List;

// *******************************************************************
// Station查询的服务器反馈
// *******************************************************************
public class StationServiceResponse extends ServiceResponse {
    public List<Station> response;
}
