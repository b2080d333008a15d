/*
 * Implements MyHttpCilent on one xUtils HttpUtils instance that is configured once in the
 * constructor. Each endpoint method wraps the caller's JSON string as the form field "param",
 * appends its code to Constant.HTTPCLIENT_URL and posts through the four-argument post overload.
 * The callback for that post is a MyRequestCallBack that is told whether to decrypt the reply and
 * which class to parse it into. Every post and get overload first copies the shared static
 * Constant.cookieStore into HttpUtils when it is set, then sends and keeps the returned handler,
 * which canCel later cancels.
 */
package com.drarano.bb.http;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.response.DESKeyResponse;
import com.drarano.bb.response.ResponseJSON;
import com.drarano.bb.response.User100011Response;
import com.drarano.bb.response.User200041Response;
import com.drarano.bb.response.User200051Response;
import com.drarano.bb.response.User200061Response;
import com.drarano.bb.response.User200071Response;
import com.drarano.bb.response.User200081Response;
import com.drarano.bb.response.User200101Response;
import com.drarano.bb.response.User300021Response;
import com.drarano.bb.response.UserHongBaoInfoResponse;
import com.drarano.bb.response.UserInfoResponse;

/**
 * 
 * @Description 网络请求接口实现类，使用xUtils网络框架
 */
public class MyHttpCilentImpl implements MyHttpCilent {
	/**
	 * Handed to every MyRequestCallBack, which uses it to read the stored DES key from shared
	 * preferences and to decrypt.
	 */
	private Context mContext;
	/**
	 * Holds only the handler of the most recent send; each new request overwrites it, so canCel
	 * reaches only that request and earlier ones keep running.
	 */
	private HttpHandler<?> handler = null;
	/**
	 * Public, so code outside this class can change its settings, which then apply to every later
	 * request from this instance.
	 */
	public HttpUtils mHttpUtils;

	public MyHttpCilentImpl(Context context) {
		mHttpUtils = new HttpUtils();
		// Lets xUtils retry a failed request up to 3 times before the callback's onFailure is
		// reached.
		mHttpUtils.configRequestRetryCount(3);
		// 5 * 1000 gives a timeout of 5000 ms.
		mHttpUtils.configTimeout(5 * 1000);
		mContext = context;
	}

	@Override
	public <T> HttpHandler<?> post(String url,
			MyRequestCallBack<T> callback) {
		// Re-applied on every send so a cookie store assigned after construction is used; while it
		// is null, whatever store HttpUtils already had stays in effect.
		if (Constant.cookieStore != null) {
			mHttpUtils.configCookieStore(Constant.cookieStore);
		}
		// This overload sends no form parameters; the handler is kept for canCel.
		handler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, callback);
		return handler;
	}

	@Override
	public <T> HttpHandler<?> post(String url,
			RequestCallBack<T> callback) {
		if (Constant.cookieStore != null) {
			mHttpUtils.configCookieStore(Constant.cookieStore);
		}
		handler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, callback);
		return handler;
	}

	@Override
	public <T> HttpHandler<?> post(String url,
			RequestParams params, MyRequestCallBack<T> callback) {
		if (Constant.cookieStore != null) {
			mHttpUtils.configCookieStore(Constant.cookieStore);
		}
		handler = mHttpUtils
				.send(HttpRequest.HttpMethod.POST, url, params, callback);
		return handler;
	}

	@Override
	public <T> HttpHandler<?> post(String url,
			RequestParams params, RequestCallBack<T> callback) {
		 // Same cookie step as the other overloads; every endpoint method below goes through this
		 // overload.
		 if (Constant.cookieStore != null) {
		 mHttpUtils.configCookieStore(Constant.cookieStore);
		 }
		handler = mHttpUtils
				.send(HttpRequest.HttpMethod.POST, url, params, callback);
		return handler;
	}

	@Override
	public <T> HttpHandler<?> get(String url, RequestParams params,
			MyRequestCallBack<T> callback) {
		if (Constant.cookieStore != null) {
			mHttpUtils.configCookieStore(Constant.cookieStore);
		}
		// The only GET path; its handler is stored too, so canCel can stop it.
		handler = mHttpUtils.send(HttpRequest.HttpMethod.GET, url, params, callback);
		return handler;
	}

	@Override
	public void canCel() {
		// handler is null until the first request is sent, so calling canCel before then does
		// nothing.
		if (handler != null) {
			handler.cancel();
		}
	}

	@Override
	public <T> void GetDesKey(String params, Callback callback) {
		// A fresh RequestParams per call, so no parameters carry over between requests.
		RequestParams reqParams = new RequestParams();
		// The whole JSON string travels as one form body field named "param".
		reqParams.addBodyParameter("param", params);
		// The URL is Constant.HTTPCLIENT_URL with the endpoint code appended, e.g. base +
		// "100001".
		String url = Constant.HTTPCLIENT_URL + "100001";
		// isEncrypt is false, so the reply is parsed straight into DESKeyResponse with no
		// decryption and no mc status check. The cast to Class<T> is unchecked; T never reaches
		// the Callback, which receives a plain Object.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, false, callback, (Class<T>) DESKeyResponse.class);
		// The returned handler is dropped; cancellation goes through canCel.
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void goLogin(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "100021";
		// isEncrypt is true: MyRequestCallBack decrypts the reply with the key saved under
		// SHAREDPREFERENCES_DES_KEY in shared preferences, and delivers a UserInfoResponse only
		// when the decoded mc equals "DELIVRD"; otherwise onFailure receives mc or ms. That key
		// must already be stored when the reply arrives.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback,
				(Class<T>) UserInfoResponse.class);
		post(url, reqParams, requestCallBack);

	}

	@Override
	public <T> void user200081(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200081";
		// Same encrypted flow as goLogin, with success parsed into User200081Response.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback,
				(Class<T>) User200081Response.class);
		post(url, reqParams, requestCallBack);

	}

	@Override
	public <T> void user100011(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "100011";
		// Encrypted flow; success delivers User100011Response.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback, (Class<T>) User100011Response.class);
		post(url, reqParams, requestCallBack);

	}

	@Override
	public <T> void user100031(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "100031";
		// ResponseJSON is also the result class, so on success the Callback receives the same type
		// used for the status check, with no endpoint-specific class.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback, (Class<T>) ResponseJSON.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user100041(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "100041";
		// Encrypted and parsed as ResponseJSON, like user100031.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback, (Class<T>) ResponseJSON.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user100051(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "100051";
		// Encrypted and parsed as ResponseJSON, like user100031.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback, (Class<T>) ResponseJSON.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user100061(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "100061";
		// Encrypted and parsed as ResponseJSON, like user100031.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback, (Class<T>) ResponseJSON.class);
		post(url, reqParams, requestCallBack);

	}

	@Override
	public <T> void user100071(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "100071";
		// Encrypted and parsed as ResponseJSON, like user100031.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback, (Class<T>) ResponseJSON.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user200091(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200091";
		// Encrypted flow; success delivers UserHongBaoInfoResponse.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(mContext,
				true, callback, (Class<T>) UserHongBaoInfoResponse.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user200041(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200041";
		// Encrypted flow; success delivers User200041Response.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(mContext,
				true, callback, (Class<T>) User200041Response.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user200071(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200071";
		// Encrypted flow; success delivers User200071Response.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(mContext,
				true, callback, (Class<T>) User200071Response.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user200021(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200021";
		// Encrypted and parsed as ResponseJSON.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback, (Class<T>) ResponseJSON.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user200011(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200011";
		// Encrypted and parsed as ResponseJSON.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback, (Class<T>) ResponseJSON.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user200061(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200061";
		// Encrypted flow; success delivers User200061Response.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(mContext,
				true, callback, (Class<T>) User200061Response.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user200031(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200031";
		// Encrypted and parsed as ResponseJSON.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, true, callback, (Class<T>) ResponseJSON.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user200051(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200051";
		// Encrypted flow; success delivers User200051Response.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(mContext,
				true, callback, (Class<T>) User200051Response.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user200101(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "200101";
		// Encrypted flow; success delivers User200101Response.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(mContext,
				true, callback, (Class<T>) User200101Response.class);
		post(url, reqParams, requestCallBack);
	}

	@Override
	public <T> void user300021(String params, Callback callback) {
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter("param", params);
		String url = Constant.HTTPCLIENT_URL + "300021";
		// Like GetDesKey, isEncrypt is false, so the reply is parsed into User300021Response
		// without decryption or the mc check; any reply that parses counts as success.
		MyRequestCallBack<T> requestCallBack = new MyRequestCallBack<T>(
				mContext, false, callback, (Class<T>) User300021Response.class);
		post(url, reqParams, requestCallBack);
	}

}
