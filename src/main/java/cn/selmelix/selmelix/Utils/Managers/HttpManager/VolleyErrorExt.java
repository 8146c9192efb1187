/*
 * A VolleyError built from a message, carrying an extra public int index that starts at 0.
 */
package cn.selmelix.selmelix.Utils.Managers.HttpManager;

import com.android.volley.VolleyError;

public class VolleyErrorExt extends VolleyError {
    public int index;

    public VolleyErrorExt(String exceptionMessage) {
        super(exceptionMessage);
    }
}
