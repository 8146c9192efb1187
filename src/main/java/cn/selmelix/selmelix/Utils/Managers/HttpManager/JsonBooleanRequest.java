/*
 * Sends an optional JSON body and reads the reply as a boolean. The short constructor picks GET or
 * POST from whether a body is given. parseNetworkResponse decodes the bytes with the charset named
 * in the response headers before parsing them.
 */
package cn.selmelix.selmelix.Utils.Managers.HttpManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsonBooleanRequest extends JsonRequest<Boolean> {
    public JsonBooleanRequest(int method, String url, JSONObject jsonRequest,
                              Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // A null JSONObject becomes a null request body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    /**
     * 该方法判定是GET或者POST，其实使用这判断条件我的意图是：当requestData为null是，使用GET方法，否则使用POST方法；
     *
     * @param url
     * @param requestData
     * @param listener
     * @param errorListener
     */
    public JsonBooleanRequest(String url, JSONObject requestData,
                              Response.Listener<Boolean> listener,
                              Response.ErrorListener errorListener) {
        // For example, null gives GET, while any non-null object, even an empty one, gives POST.
        this(requestData == null ? Request.Method.GET : Request.Method.POST,
                url, requestData, listener, errorListener);
    }

    /*
     * 将返回的BYTE流转为BOOLEAN即BOOLEAN.praseBoolean()
     */
    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // parseBoolean yields true only for the text "true" in any letter case. A body of "1",
            // or "true" wrapped in JSON quotes, parses as false.
            return Response.success(Boolean.parseBoolean(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset is reported as a successful false with no cache entry, so the
            // listener cannot tell it apart from a real false reply.
            return Response.success(false, null);
        }
    }
}
