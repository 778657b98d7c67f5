/*
 * A Volley StringRequest whose one change is its headers: every request made with it sends the
 * header sdkver with the value 1.3.
 */
package com.pritario.webviewsdklib.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A StringRequest that tells the server which SDK version asks.
 */
public class HeaderStringRequest extends StringRequest {

    public HeaderStringRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on each call, returned in place of any headers the superclass would supply.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("sdkver", "1.3");
        return headers;
    }
}
