/*
 * Serializable description of one fan type: identification, platform, minimum and maximum fan
 * values and a fan curve string.
 */
package cn.selmelix.selmelix.Models;

import java.io.Serializable;

public class FanType implements Serializable {
    public String Identification;
    public String ReplacementValue;
    public String Platform;
    public String FanType;
    public int MinFan;
    public int MaxFan;
    public int SpareWriteData1;
    public String FanCurve;
}
