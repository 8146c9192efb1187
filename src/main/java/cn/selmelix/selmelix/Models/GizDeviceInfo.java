/*
 * Serializable set of device attributes as sent by the server. It holds readings such as
 * temperature, humidity, PM2.5, PM0.3, CO2 and power, together with their limits, over-limit and
 * error flags, fan airflow bounds and feedback speed, and control switches.
 */
package cn.selmelix.selmelix.Models;

import java.io.Serializable;

// *******************************************************************
// 服务器返回的结构化数据
// *******************************************************************
public class GizDeviceInfo implements Serializable {
    /**
     * Five fields are strings: the first four and DeviceID. All others are ints. Unlike in
     * FanType, SpareWriteData1 is a String here.
     */
    public String SpareWriteData1 ;
    public String KeyControlStatus ;
    public String PTCStatus ;
    public String ScreenDimmingSet ;
    public int FanAirflowStatus ;
    public int PTCControl ;
    public int FanAirflowMin ;
    public int FanAirflow ;
    public int FanErr ;
    public int PM25OverLimit ;
    public int CO2Data ;
    public int PowerData ;
    public int FactorySetting ;
    public int FanAirflowMax ;
    public int FanFbSpeed ;
    public int HumidityOverLimit ;
    public int LowPowerControl ;
    public int PM03Data ;
    public int PowerOverLimit ;
    public int Co2OverLimit ;
    public int ScreenControl ;
    public int FanControl ;
    public int Co2SensorErr ;
    public int ESPControl ;
    public int IndoorHumidity ;
    public String DeviceID ;
    public int ESPErr ;
    public int Co2LimitData ;
    public int ResetWiFiMode ;
    public int IndoorTemperature ;
    public int ScreenErr ;
    public int UpdateMode ;
    public int PM25Data ;
    public int TempOverLimit ;
    public int RSSIValue ;
    public int PM25SensorErr ;
    public int Pm25LimitData ;
}
