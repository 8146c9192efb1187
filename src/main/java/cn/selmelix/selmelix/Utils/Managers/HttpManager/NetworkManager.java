/*
 * Holds one Volley request queue for the whole app behind a lazily created singleton, and lets
 * every caller queue requests on it. The queue's HTTP stack rewrites each URL before it is sent so
 * that spaces, control characters and non-ASCII text reach the server percent-encoded.
 */
package cn.selmelix.selmelix.Utils.Managers.HttpManager;

import cn.selmelix.selmelix.FullVariable.MyApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;

/**
 * 网络请求管理: one Volley RequestQueue for the whole app, built on the application context.
 */
public class NetworkManager {

    private static NetworkManager _instance;

    private RequestQueue _requestQueue;

    private NetworkManager() {
        // Built with the application context, so MyApplication.onCreate must have run first;
        // newRequestQueue also starts the queue's worker threads.
        _requestQueue = Volley.newRequestQueue(MyApplication.getContext(), new HurlStack(new HurlStack.UrlRewriter() {
            // Android's HTTP stack sends non-ASCII characters and spaces percent-encoded (UTF-8);
            // a plain JVM host does not, so the same is done here.
            @Override
            public String rewriteUrl(String url) {
                StringBuilder sb = new StringBuilder();
                for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
                    // Java bytes are signed, so every byte of a multi-byte UTF-8 character is
                    // negative and also passes b <= 0x20: "café x" becomes "caf%C3%A9%20x".
                    // Printable ASCII, including "%", is copied unchanged, so text that is already
                    // escaped stays as it is.
                    if (b <= 0x20 || b == 0x7f) sb.append(String.format("%%%02X", b & 0xff)); else sb.append((char) b);
                }
                return sb.toString();
            }
        }));
    }

    /**
     * synchronized so two threads calling this at the same time cannot build two queues.
     */
    public static synchronized NetworkManager getInstance() {
        if (_instance == null) {
            _instance = new NetworkManager();
        }
        return _instance;
    }

    public RequestQueue getRequestQueue() {
        return _requestQueue;
    }

    public void sendRequest(Request<?> request) {
        // Volley runs the request on its worker threads and delivers the response on the main
        // thread.
        _requestQueue.add(request);
    }
}
