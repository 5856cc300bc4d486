/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry here serves: only the
 * members that the SDK calls, written from those calls. The README names it.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends each request on a background thread and answers on the main looper. */
public class HttpUtils {

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Each request gets a new thread and one attempt, whereas xUtils runs requests on a thread
		// pool and retries failed ones.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method.name());
					if (params != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						connection.getOutputStream().write(params.getBody().getBytes(StandardCharsets.UTF_8));
					}
					int status = connection.getResponseCode();
					if (status >= 300) {
						fail(main, callBack, new HttpException(status, connection.getResponseMessage()));
						return;
					}
					@SuppressWarnings("unchecked")
					final ResponseInfo<T> info = new ResponseInfo<T>((T) new String(read(connection.getInputStream()), StandardCharsets.UTF_8));
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (IOException e) {
					fail(main, callBack, new HttpException(0, e.toString()));
				}
			}
		}.start();
	}

	private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException error) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	static byte[] read(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
