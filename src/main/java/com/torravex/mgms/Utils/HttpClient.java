/*
 * Routes every GET and POST in the app through one shared AsyncHttpClient, so all callers use the
 * same instance and its settings.
 */
package com.torravex.mgms.Utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One AsyncHttpClient for the app's requests. Replies reach the handler on the calling thread's
 * looper.
 */
public class HttpClient {
    /**
     * Created once when the class loads and never replaced.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }
}
