/*
 * Server response whose result holds one CustomerAreaStationInfo record.
 */
package cn.selmelix.selmelix.Models;

public class CustomerAreaStationInfoServiceResponse extends ServiceResponse {
    public CustomerAreaStationInfo result;
}
