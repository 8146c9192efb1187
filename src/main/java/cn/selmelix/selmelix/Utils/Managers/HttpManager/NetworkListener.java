/*
 * Joins Volley's success and error callbacks in one object whose methods do nothing, so a caller
 * overrides only the ones it needs.
 */
package cn.selmelix.selmelix.Utils.Managers.HttpManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NetworkListener<T> implements Response.Listener<T>, Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(T response) {

    }

}
