/*
 * Formats dates as strings: a date or a time in the device's locale format, or a fixed compact
 * yyyyMMddHHmmss stamp. A null date yields an empty string in every case.
 */
package cn.selmelix.selmelix.Utils.BaseUtils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    // 日期
    public static String dateToString(Context ctx, Date date)
    {
        String strDate = "";
        if (date != null)
            strDate = android.text.format.DateFormat.getDateFormat(ctx).format(date);

        return strDate;
    }

    // 时间
    public static String timeToString(Context ctx, Date date)
    {
        String strTime = "";
        if (date != null)
            strTime = android.text.format.DateFormat.getTimeFormat(ctx).format(date);

        return strTime;
    }

    /***
     * 日期转为 yyyyMMddHHmmss 格式字符串
     */
    public static String dateToStringNoSpace(Date date)
    {
        String strTime = "";
        // When a date is given, a new SimpleDateFormat is built on each call in the default time
        // zone, giving a 14-digit string.
        if (date != null)
            strTime = new SimpleDateFormat("yyyyMMddHHmmss").format(date);

        return strTime;
    }
}
