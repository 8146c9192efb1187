/*
 * Plain record pairing a customer's area with a station's position name and code and an OpenId,
 * reachable both as public fields and through getters and setters.
 */
package cn.selmelix.selmelix.Models;

public class CustomerAreaStationInfo {

    /**
     * Fields are public, so direct access and the accessors read and write the same values.
     */
    public String Area;
    public String PositionName;
    public String StationCode;
    public String OpenId;

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public String getPositionName() {
        return PositionName;
    }

    public void setPositionName(String positionName) {
        PositionName = positionName;
    }

    public String getStationCode() {
        return StationCode;
    }

    public void setStationCode(String stationCode) {
        StationCode = stationCode;
    }

    public String getOpenId() {
        return OpenId;
    }

    public void setOpenId(String openId) {
        OpenId = openId;
    }
}
