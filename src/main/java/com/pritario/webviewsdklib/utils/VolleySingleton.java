/*
 * Keeps one RequestQueue per process, built lazily by the first getVolleySingleton call; later
 * calls ignore their context and return that same instance, and addToRequestQueue hands each
 * request to its queue.
 */
package com.pritario.webviewsdklib.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's one Volley request queue.
 */
public class VolleySingleton {
    private static VolleySingleton volleySingleton;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * synchronized so two threads asking at the same moment cannot each build a queue.
     */
    public static synchronized VolleySingleton getVolleySingleton(Context context) {
        if (volleySingleton == null) {
            volleySingleton = new VolleySingleton(context);
        }
        return volleySingleton;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
