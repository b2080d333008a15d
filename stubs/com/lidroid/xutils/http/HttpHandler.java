// Stand-in for xUtils 2 (not served by any registry): one request running off the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request off the main thread, treats status 300 or above as failure, and posts the UTF-8
 * body or error to the main thread unless cancelled.
 */
public class HttpHandler<T> implements Runnable {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final HttpClient client;
	private final HttpRequestBase request;
	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled;

	public HttpHandler(HttpClient client, HttpRequestBase request, RequestCallBack<T> callBack) {
		this.client = client;
		this.request = request;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			String text = EntityUtils.toString(response.getEntity(), "utf-8");
			if (status >= 300) {
				throw new IllegalStateException(status + " " + text);
			}
			deliver(new ResponseInfo<T>((T) text), null);
		} catch (Exception e) {
			deliver(null, e);
		}
	}

	private void deliver(final ResponseInfo<T> info, final Exception error) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				if (info != null) {
					callBack.onSuccess(info);
				} else {
					callBack.onFailure(new HttpException(error), String.valueOf(error.getMessage()));
				}
			}
		});
	}

	public void cancel() {
		cancelled = true;
		request.abort();
	}
}
