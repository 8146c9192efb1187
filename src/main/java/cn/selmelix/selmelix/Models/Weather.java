/*
 * Weather reading for one position and station: value, AQI and timestamp, plus the customer area,
 * device area, device id and OpenId it relates to. All fields are private strings, reached only
 * through the getter and setter pairs.
 */
package cn.selmelix.selmelix.Models;

/**
 * weather result
 */
public class Weather {
    private String PositionName;
    private String StationCode;
    /**
     * Value and Aqi are kept as separate strings; nothing here converts them to numbers.
     */
    private String Value;
    /**
     * Timestamp stays a raw string, with no date parsing in this class.
     */
    private String Timestamp;
    private String Aqi;
    /**
     * CustomerArea and DeviceArea are separate fields, so a device's area can be stored apart from
     * its customer's.
     */
    private String CustomerArea;
    private String DeviceArea;
    private String DeviceId;
    private String OpenId;

    public String getAqi() {
        return Aqi;
    }

    public void setAqi(String aqi) {
        Aqi = aqi;
    }

    public String getCustomerArea() {
        return CustomerArea;
    }

    public void setCustomerArea(String customerArea) {
        CustomerArea = customerArea;
    }

    public String getDeviceArea() {
        return DeviceArea;
    }

    public void setDeviceArea(String deviceArea) {
        DeviceArea = deviceArea;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getOpenId() {
        return OpenId;
    }

    public void setOpenId(String openId) {
        OpenId = openId;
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

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
