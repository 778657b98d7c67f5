/*
 * Posts form-encoded requests for the ShouQu SDK. postSq builds the form on the caller's thread
 * and signs the URL with the MD5 hex of that exact body. It sends the request on a new thread,
 * then posts the outcome to the main looper through mainHandler, so the listener runs on the main
 * thread. One shared instance, created when the class loads, holds that handler.
 */
package com.dratalix.sdk.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dratalix.sdk.inter.SqHttpCallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * POSTs the ShouQu requests off the main thread and answers on it.
 */
public class SqHttpTool {
    private static final SqHttpTool sqHttpTool = new SqHttpTool();
    /**
     * Bound to the main looper, so callbacks reach the UI thread whichever thread called postSq.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SqHttpTool getInstance() {
        return sqHttpTool;
    }

    /**
     * Sends the params as a form, in key order, to the URL completed with the MD5 of that form
     * (the URL ends with "?sign="). An answer other than 200, or none, is a failure.
     */
    public void postSq(Activity act, final String url, Map<String, Object> params, final SqHttpCallBackListener callBack) {
        // params must not be null. TreeMap sorts the keys, so the body, and with it the signature,
        // does not depend on the map's order. Values are URL-encoded but keys are not, and a null
        // value becomes "null". Example: {b=2, a="x y"} gives "a=x+y&b=2".
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> p : new TreeMap<String, Object>(params).entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(p.getKey()).append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            // A form that can't be built fails at once, on the caller's thread rather than the
            // main thread, and no request is sent.
            callBack.onFailure(e.toString());
            return;
        }
        final String body = form.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                String error;
                HttpURLConnection conn = null;
                try {
                    // The hex digest is appended directly to url, so url must already end in its
                    // sign parameter. The digest covers only the body bytes.
                    conn = (HttpURLConnection) new URL(url + md5(body)).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // The status text is set first, so a non-200 answer reaches onFailure as, for
                    // example, "HTTP 404".
                    error = "HTTP " + code;
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        reply = bytes.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // Any exception, a 15-second timeout included, replaces the status text. reply
                    // stays null, so the listener is told of a failure.
                    error = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                SqLog.d("postSq " + url + " -> " + (reply != null ? reply : error));
                // Copied into final locals for the anonymous Runnable. A null reply selects
                // onFailure.
                final String answer = reply;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null) {
                            callBack.onSuccess(answer);
                        } else {
                            callBack.onFailure(failure);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Lowercase hex of the MD5 digest, two digits per byte, so always 32 characters. b & 0xff
     * turns a signed byte such as -1 into 255, which prints as "ff".
     */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
