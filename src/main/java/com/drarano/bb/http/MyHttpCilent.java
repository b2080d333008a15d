/*
 * Declares the app's request API in two layers: generic post and get calls that hand a URL,
 * optional form parameters and an xUtils callback to the network library and return its
 * HttpHandler, and one method per server endpoint that takes a JSON string and a Callback. In the
 * shown implementation each endpoint method builds its own request and sends it through the post
 * overload that takes parameters, and canCel stops the request sent last.
 */
package com.drarano.bb.http;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 
 * @Description 定义一个网络请求接口
 */
public interface MyHttpCilent {

	// 调用xUtils网络请求
	public <T> HttpHandler<?> post(String url, MyRequestCallBack<T> callback);

	public <T> HttpHandler<?> post(String url, RequestCallBack<T> callback);

	/**
	 * The MyRequestCallBack overloads are the ones the shown endpoint methods use, so replies get
	 * decryption and JSON mapping before reaching the app's Callback.
	 */
	public <T> HttpHandler<?> post(String url, RequestParams params,
			MyRequestCallBack<T> callBack);

	public <T> HttpHandler<?> post(String url, RequestParams params,
			RequestCallBack<T> callBack);

	public <T> HttpHandler<?> get(String url, RequestParams params,
			MyRequestCallBack<T> callBack);

	// 取消请求
	public void canCel();

	/**
	 * Endpoint methods return nothing, so their requests can be stopped only through canCel, never
	 * through a handler.
	 */
	public <T> void GetDesKey(String jsonParams, Callback callback);

	public <T> void goLogin(String jsonParams, Callback callback);

	public <T> void user200081(String jsonParams, Callback callback);

	public <T> void user100011(String jsonParams, Callback callback);

	public <T> void user100031(String jsonParams, Callback callback);

	public <T> void user100041(String jsonParams, Callback callback);

	public <T> void user100051(String jsonParams, Callback callback);

	public <T> void user100061(String jsonParams, Callback callback);

	public <T> void user100071(String jsonParams, Callback callback);

	public <T> void user200091(String jsonParams, Callback callback);

	public <T> void user200041(String jsonParams, Callback callback);

	public <T> void user200071(String jsonParams, Callback callback);

	public <T> void user200021(String jsonParams, Callback callback);

	public <T> void user200011(String jsonParams, Callback callback);

	public <T> void user200061(String jsonParams, Callback callback);

	public <T> void user200031(String jsonParams, Callback callback);

	public <T> void user200051(String jsonParams, Callback callback);

	public <T> void user200101(String jsonParams, Callback callback);

	public <T> void user300021(String jsonParams, Callback callback);
}
