/*
 * Runs the login and payment HTTP requests on new background threads and reports the results
 * through listener callbacks. Each request sends form parameters synchronously through
 * JoyHttpUtils.syncConnect and parses the JSON reply. A "code" of 1 counts as success, with the
 * payload taken from "data". Failures map to fixed codes: 1 for unknown host, 3 for other I/O
 * errors, 2 for unparsable JSON, and -1 for a server-side failure, which carries the server's
 * "msg". All callbacks fire on the worker thread, not the caller's; a null listener just drops the
 * outcome.
 */
package com.melsalia.mixsdk;

import com.melsalia.mixsdk.entity.SuccessEntity;
import com.melsalia.mixsdk.utils.JoyHttpUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
	
	/**
	 * Posts to a fixed login endpoint and reports the "token" and "uid" from "data" as a
	 * SuccessEntity.
	 */
	public static void toLogin(final ArrayList<NameValuePair> params,final OnNetLoginListener o) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String authResult = "";
				try {
					authResult = JoyHttpUtils.syncConnect("http://serverapi.qa.sample.example/app-test", params);
				} catch (UnknownHostException e) {
					if (o!= null) {
						o.onFail(1, "网络异常");
					}
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					if (o!= null) {
						o.onFail(3, "IO数据流交互异常");
					}
					return;
				}
				try {
					// A null response becomes "", which fails to parse and is reported as code 2.
					// A reply without "code" gives 0 and takes the -1 path, with an empty message.
					JSONObject jsonObject = new JSONObject(authResult == null ? "" : authResult);
					int code = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					if (code == 1) {
						JSONObject json = jsonObject.optJSONObject("data");
						SuccessEntity se = new SuccessEntity();
						se.setToken(json.optString("token"));
						se.setUid(json.optInt("uid"));
						if (o!= null) {
							o.onSuccess(se);
						}
					} else {
						if (o!= null) {
							o.onFail(-1, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (o!= null) {
						o.onFail(2, "数据解析异常");
					}
				}
			}
		}).start();
	}
	
	/**
	 * Same flow as toLogin, but against the caller-given path, and success reports the "orderID"
	 * string from "data".
	 */
	public static void toPay(final String path, final ArrayList<NameValuePair> params,final OnNetPayListener o) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String authResult = "";
				try {
					authResult = JoyHttpUtils.syncConnect(path, params);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					if (o!= null) {
						o.onFail(1, "网络异常");
					}
					return;
				} catch (IOException e) {
					e.printStackTrace();
					if (o!= null) {
						o.onFail(3, "IO数据流交互异常");
					}
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(authResult == null ? "" : authResult);
					int code = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					if (code == 1) {
						JSONObject json = jsonObject.optJSONObject("data");
						String orderID = json.optString("orderID");
						if (o!= null) {
							o.onSuccess(orderID);
						}
					} else {
						if (o!= null) {
							o.onFail(-1, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (o!= null) {
						o.onFail(2, "数据解析异常");
					}
				}
			}
		}).start();
	}
}
