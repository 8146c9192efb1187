/*
 * Station record with code, position name and area, held in private fields and reached only
 * through the getter and setter pairs.
 */
package cn.selmelix.selmelix.Models;

/**
 * Station result
 */
public class Station {

    /**
     * Field names start with capitals, matching the same fields in CustomerAreaStationInfo.
     */
    private String StationCode;
    private String PositionName;
    private String Area;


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
}
