/*
 * Sends a form POST on a new thread, parses the reply body as JSON and routes it to an
 * HttpListener on the main thread. onStart runs on the thread that calls execute; the worker's
 * post builds the urlencoded form, writes it and reads the body; then one posted runnable chooses
 * onExcetion, onSuccess or onFailure from the result and ends with onFinish.
 */
package com.teltario.sdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs a form off the main thread and reads the JSON reply {"code","msg","data"}: code 1 is
 * onSuccess with the data, another code onFailure, no readable reply onExcetion. The listener hears
 * onStart first and onFinish last, on the main thread.
 */
public class HttpTask {
    private final String url;
    private final Map<String, String> params;
    private final HttpListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpTask(String url, Map<String, String> params, HttpListener l) {
        this.url = url;
        this.params = params;
        this.listener = l != null ? l : new HttpListener();
    }

    public void execute() {
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // reply stays null on any failure (connection, non-200 status, or a body that is
                // not a JSON object), and error then carries the exception's text for onExcetion.
                JSONObject reply = null;
                String error = null;
                try {
                    reply = new JSONObject(post());
                } catch (Exception e) {
                    error = e.toString();
                }
                final JSONObject result = reply;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onExcetion(failure);
                        } else if ("1".equals(result.optString("code"))) {
                            JSONObject data = result.optJSONObject("data");
                            // A missing or non-object data becomes an empty JSONObject, so
                            // onSuccess is never given null.
                            listener.onSuccess(data != null ? data : new JSONObject(), result.optString("msg"));
                        } else {
                            listener.onFailure(result.optString("code"), result.optString("msg"));
                        }
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    private String post() throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                // Pairs are joined with & in the map's iteration order; only values are
                // URL-encoded while keys go as they are, and a null value is sent as the text null
                // by String.valueOf. Example: a mapped to "1 2" gives a=1+2.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(p.getKey()).append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // A non-200 status is thrown as an exception and so ends in onExcetion, never in
            // onFailure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
