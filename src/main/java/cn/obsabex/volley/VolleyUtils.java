/*
 * Sends the app's requests through one Volley queue: GET carries the params appended to the
 * address (after "&" where the address has a query already), POST carries them as a JSON body.
 * The response body goes to onSuccess, each kind of failure to its own callback; a refused
 * authorization (401/403) also sends the cn.obsabex.TOKENRECEIVER broadcast that returns the user
 * to the login screen.
 */
package cn.obsabex.volley;

import android.content.Intent;

import cn.obsabex.jiaoyuhao.App;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;

public class VolleyUtils {

	private static final String CHARSET = "UTF-8";

	private static RequestQueue mQueue;

	private static synchronized RequestQueue getQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(App.getInstance().getApplicationContext());
		}
		return mQueue;
	}

	/**
	 * @param method Request.Method.GET (0) 或 POST (1)
	 * @param params GET: "?a=b&c=d"; POST: JSON; 可为 null
	 */
	public static void requestService(final int method, String url, final String params,
			final ResultLinstener listener) {
		String address = url;
		if (method == Request.Method.GET && params != null) {
			address = url.contains("?") && params.startsWith("?") ? url + "&" + params.substring(1) : url + params;
		}
		StringRequest request = new StringRequest(method, address,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listener.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deliverError(error, listener);
					}
				}) {

			@Override
			public String getBodyContentType() {
				return "application/json; charset=" + CHARSET;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				if (method != Request.Method.POST || params == null) {
					return null;
				}
				try {
					return params.getBytes(CHARSET);
				} catch (UnsupportedEncodingException e) {
					return params.getBytes();
				}
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String parsed;
				try {
					parsed = new String(response.data,
							HttpHeaderParser.parseCharset(response.headers, CHARSET));
				} catch (UnsupportedEncodingException e) {
					parsed = new String(response.data);
				}
				return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		request.setTag(url);
		listener.onSetTag(url);
		getQueue().add(request);
	}

	private static void deliverError(VolleyError error, ResultLinstener listener) {
		if (error instanceof NoConnectionError) {
			listener.onNoConnectionError();
		} else if (error instanceof TimeoutError) {
			listener.onTimeOutError();
		} else if (error instanceof ServerError) {
			listener.onServerError();
		} else if (error instanceof ParseError || error instanceof NetworkError) {
			listener.onIOError();
		} else if (error instanceof AuthFailureError) {
			// 授权失效，由 TokenReceiver 提示并转到登录页
			App app = App.getInstance();
			app.sendBroadcast(new Intent("cn.obsabex.TOKENRECEIVER").setPackage(app.getPackageName()));
			listener.onError();
		} else {
			listener.onError();
		}
	}
}
