/*
 * Performs a plain GET on a new thread and reports either the body or an error string to the
 * listener on that same worker thread. A listener that touches views must therefore switch to the
 * main thread itself.
 */
package com.pridevio.game.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtlis {

	/**
	 * Sends a GET on a worker thread, the params (when given) added to the query, and answers the
	 * listener there: onSucess with the body, or onError with the reason.
	 */
	public static void getRequest(final String url, final Map<String, String> params, final OnResponseListner listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					StringBuilder full = new StringBuilder(url);
					// Params are added in the map's iteration order. The first one gets "?" if the
					// URL has none, and the rest get "&". Values are encoded but keys are not, so
					// url "a/b" with {x="1 2"} gives "a/b?x=1+2". A null value makes encode throw.
					if (params != null) {
						for (Map.Entry<String, String> p : params.entrySet()) {
							full.append(full.indexOf("?") < 0 ? "?" : "&").append(p.getKey()).append("=")
									.append(URLEncoder.encode(p.getValue(), "UTF-8"));
						}
					}
					conn = (HttpURLConnection) new URL(full.toString()).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					int code = conn.getResponseCode();
					// Any status other than 200 is an error, such as "HTTP 404". The finally block
					// still disconnects after this return.
					if (code != HttpURLConnection.HTTP_OK) {
						listener.onError("HTTP " + code);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) {
						body.write(buffer, 0, n);
					}
					in.close();
					// The body is decoded as UTF-8, whatever charset the server declares.
					listener.onSucess(body.toString("UTF-8"));
				} catch (Exception e) {
					listener.onError(e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
