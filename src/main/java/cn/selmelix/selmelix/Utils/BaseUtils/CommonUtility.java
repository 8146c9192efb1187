/*
 * Small static helpers: network type, URL encoding, the air-quality colour bands and sp to pixel
 * conversion.
 */
package cn.selmelix.selmelix.Utils.BaseUtils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 常用工具方法
 */
@SuppressWarnings("deprecation")
public class CommonUtility {

    /**
     * True when the active network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        // Asks the system for the active network on each call, so the result follows the current
        // connection.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives null and so false, the same as mobile data.
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * URL 编码 (UTF-8)
     */
    public static String toURLEncoded(String value) {
        // A null value gives an empty string rather than the text "null".
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as "+" and other reserved characters as UTF-8 percent
            // escapes, e.g. "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 空气质量颜色: one colour per band of MainHeader's description (0-35, 36-75, 76-115, 116-150,
     * 151-250, 251-350, 351 or more). Values below 0 get the first band's colour. The first two
     * bands are pale, as MainHeader writes their text in sky blue.
     */
    public static int getDescriptionColor(int value) {
        // Bands are tested from the lowest upwards, so each bound is inclusive: 35 is the first
        // band, 36 the second, and for example 100 passes 35 and 75 and stops at 115 with orange.
        if (value <= 35) {
            return Color.rgb(205, 239, 205);    // good
        } else if (value <= 75) {
            return Color.rgb(255, 240, 168);    // moderate
        } else if (value <= 115) {
            return Color.rgb(255, 126, 0);      // unhealthy for sensitive groups
        } else if (value <= 150) {
            return Color.rgb(255, 0, 0);        // unhealthy
        } else if (value <= 250) {
            return Color.rgb(153, 0, 76);       // very unhealthy
        } else if (value <= 350) {
            return Color.rgb(126, 0, 35);       // hazardous
        } else {
            return Color.rgb(64, 0, 18);        // beyond index
        }
    }

    /**
     * sp 转 px
     */
    public static float sp2px(Context context, float spValue) {
        // The result follows the user's font scale as well as the screen density, and is not
        // rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());
    }
}
