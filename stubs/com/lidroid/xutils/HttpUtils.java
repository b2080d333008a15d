// Stand-in for xUtils 2 (not served by any registry): hands the HTTP work on to Apache httpclient.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds an Apache httpclient GET or POST from the body parameters, calls onStart on the calling
 * thread, then runs the request on a shared cached thread pool and returns its handler.
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

	public void configRequestRetryCount(int count) {
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, true));
	}

	public void configTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}

	public void configCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, new RequestParams(), callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpRequestBase request;
		try {
			if (method == HttpRequest.HttpMethod.POST) {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params.bodyParams, "utf-8"));
				request = post;
			} else {
				String query = URLEncodedUtils.format(params.bodyParams, "utf-8");
				request = new HttpGet(query.isEmpty() ? url : url + "?" + query);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		HttpHandler<T> handler = new HttpHandler<T>(httpClient, request, callBack);
		callBack.onStart();
		EXECUTOR.execute(handler);
		return handler;
	}
}
