/*
 * Runs blocking HTTP GET or POST calls with Apache HttpClient and returns the body of a 200
 * response as one string, or null for any other status. Both public shortcuts call the
 * three-argument syncConnect. That method builds the request through getRequest and makes up to
 * RECONNECT_TIMES attempts, each with a new client that is shut down afterwards. It blocks the
 * calling thread and sleeps between attempts.
 */
package com.melsalia.mixsdk.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class JoyHttpUtils {

	/**
	 * This is the total number of attempts, not the number of extra retries: 3 means at most three
	 * requests with two one-second pauses.
	 */
	private static int RECONNECT_TIMES = 3;
	/**
	 * 获取 request
	 * 
	 * @method getRequest
	 * 
	 * @param method
	 *            HttpMethod.POST或HttpMethod.GET
	 */
	private static HttpUriRequest getRequest(String url, List params,
			HttpMethod method) {
		HttpUriRequest request = null;
		// 创建get或post请求
		if (method.equals(HttpMethod.POST)) {
			 HttpPost post = new HttpPost(url);
			try {
				request = post;
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// 异常
				throw new RuntimeException(e.getMessage(), e);
			}
		} else {
			if (url.indexOf("?") < 0) {
				url += "?";
			}
			if (params != null) {
				for (Object object : params) {
					try {
						// Every element must be a NameValuePair. Values are URL-encoded but names
						// are appended as given.
						NameValuePair p = (NameValuePair) object;
						url += "&" + p.getName() + "="
								+ URLEncoder.encode(p.getValue(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						NameValuePair p = (NameValuePair) object;
						url += "&" + p.getName() + "="
								+ URLEncoder.encode(p.getValue());
						e.printStackTrace();
					}
				}
			}

			HttpGet get = new HttpGet(url);
			request = get;
		}

		return request;
	}

	/**
	 * 同步方式进行Post HTTP连接
	 */
	public static String syncConnect(String url, List params) throws IOException {
		return syncConnect(url, params, HttpMethod.POST);
	}

	/**
	 * 同步进行Http连接请求，支持GET、POST请求方式
	 * 
	 * @param method
	 *            HttpMethod.POST或HttpMethod.GET
	 */
	public static String syncConnect(String url, List params, HttpMethod method) {
		String resultStr = null;
		boolean returnData = false;
		for (int i = 0; i < RECONNECT_TIMES; i++) {
			HttpResponse response;
			BufferedReader reader = null;
			HttpClient client = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				client = new DefaultHttpClient(httpParameters);
				HttpUriRequest request = getRequest(url, params, method);
				response = client.execute(request);
				// The body is read only for a 200, and lines are joined without their breaks, so
				// "a\nb" comes back as "ab". Any other status still counts as a finished request
				// and is not retried.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					reader = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));
					StringBuilder sb = new StringBuilder();
					String line = reader.readLine();
					while (line != null) {
						sb.append(line);
						line = reader.readLine();
					}
					resultStr = sb.toString();
				}
				// 请求完成（含非200响应）即不再重试
				returnData = true;
			} catch (org.apache.http.client.ClientProtocolException e) {
				Log.e("HttpConnection", e.getMessage(), e);
				// On the last attempt (i == 2 with three attempts) the exception is rethrown
				// unchanged, even though this method declares no checked exceptions. Earlier
				// failures are only logged before the next attempt.
				if (i >= RECONNECT_TIMES - 1) {
					throw rethrow(e);
				}
			} catch (UnknownHostException e) {
				Log.e("HttpConnection", e.getMessage(), e);
				if (i >= RECONNECT_TIMES - 1) {
					throw rethrow(e);
				}
			} catch (IOException e) {
				Log.e("HttpConnection", e.getMessage(), e);
				if (i >= RECONNECT_TIMES - 1) {
					throw rethrow(e);
				}
			} catch (Throwable t) {
				// Any other error is only logged. If that happens on every attempt, the loop runs
				// out and null is returned.
				Log.e("HttpConnection", t.getMessage(), t);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}

			if (returnData) {
				break;
			}
			try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return resultStr;
	}
	
	
	/**
	 * 同步GET HTTP连接
	 */
	public static String syncConnectGet(String url, List params) {
		return syncConnect(url, params, HttpMethod.GET);
	}

	// 不声明受检异常，直接原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
