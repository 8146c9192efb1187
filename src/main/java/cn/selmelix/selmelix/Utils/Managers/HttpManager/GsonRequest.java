/*
 * Turns a Volley response body into a Java object with Gson. The Type passed to the four-argument
 * constructor chooses the target class. parseNetworkResponse decodes the bytes, unwraps the
 * device-detail payload when that is the target, and returns a success that carries cache headers
 * built from the response.
 */
package cn.selmelix.selmelix.Utils.Managers.HttpManager;

import cn.selmelix.selmelix.Models.GizDeviceInfoGeneral;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 使用Volley封装的GsonRequest
 * <p/>
 * 其中泛型<T>是用来进行解析的JAVA对象
 */
public class GsonRequest<T> extends JsonRequest<T> {

    private Gson mGson = new Gson();

    /**
     * Only the Type constructor assigns this field, and parseNetworkResponse reads it on every
     * response, so requests must be built through that constructor.
     */
    private Type mClass;

    public GsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    /**
     * 构造方法
     *
     * @param clazz            传递的JAVA类
     * @param urlString        请求的URL
     * @param responseListener 请求成功的监听器
     * @param errorListener    请求失败的监听器
     */
    public GsonRequest(Type clazz, String urlString,
                       NetworkListener<T> responseListener, Response.ErrorListener errorListener) {
        // Always a GET with no body; the NetworkListener is passed on as the Volley success
        // listener.
        this(Method.GET, urlString, null, responseListener, errorListener);
        mClass = clazz;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is rejected.
            json = new String(response.data);
        }

        if (mClass.equals(GizDeviceInfoGeneral.class)) {
            // the device detail arrives as an escaped JSON string wrapped in quotes
            json = mGson.fromJson(json, String.class);
            // This check runs on the unwrapped text, so a body containing ":3807," becomes an
            // error and never reaches the second Gson parse.
            if (json.indexOf(":3807,") != -1) {
                return Response.error(new VolleyError("device offline"));
            }
        }
        // A malformed body makes Gson throw from here instead of returning Response.error.
        return Response.success((T) mGson.fromJson(json, mClass),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
