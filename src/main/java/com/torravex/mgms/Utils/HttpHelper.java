/*
 * Sends a form-encoded POST with a single stationID field to a URL built from the baseUrl string
 * resource plus a per-service path, reads the whole reply as UTF-8 text and delivers it to the
 * caller's Handler as one Message. The two public methods differ only in the service path they
 * pass. A failure of any kind is logged and no Message is sent, so a Handler gets nothing at all
 * in that case.
 */
package com.torravex.mgms.Utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torravex.mgms.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a station id to one of the back end's services and hands the reply's text to a Handler, in
 * a Message whose Bundle holds it under "data". Callers may be on any thread, with or without a
 * looper.
 */
public class HttpHelper {
    private static final String TAG = HttpHelper.class.getName();
    /**
     * Used only to read the URL string resources, once per call.
     */
    private final Context context;

    public HttpHelper(Context context) {
        this.context = context;
    }

    public void getUpdates(String stationID, boolean inBackground, Handler handler) {
        post(R.string.updatesService, stationID, inBackground, handler);
    }

    public void getTomorrowPrediction(String stationID, boolean inBackground, Handler handler) {
        post(R.string.tomorrowPredictionService, stationID, inBackground, handler);
    }

    /**
     * With inBackground the request runs on a new thread, else on the calling one.
     */
    private void post(int service, final String stationID, boolean inBackground, final Handler handler) {
        // Resolved on the calling thread before any new thread starts; the two strings are joined
        // with no separator, so the base must end where the service path begins.
        final String serviceURL = context.getString(R.string.baseUrl) + context.getString(service);
        Runnable request = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(serviceURL).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    try (Writer writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
                        // URLEncoder form-encodes the id, so an id such as "a b" is sent as
                        // stationID=a+b.
                        writer.write("stationID=" + URLEncoder.encode(stationID, "UTF-8"));
                    }
                    StringBuilder builder = new StringBuilder();
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                        String line;
                        // readLine drops line breaks, so a reply spread over several lines reaches
                        // the Handler as one joined string.
                        while ((line = br.readLine()) != null) {
                            builder.append(line);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("data", builder.toString());
                    Message message = handler.obtainMessage();
                    message.setData(bundle);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.e(TAG, "Error calling " + serviceURL, e);
                }
            }
        };
        if (inBackground) {
            new Thread(request).start();
        } else {
            request.run();
        }
    }
}
