/*
 * Base fragment that sets up shared helpers in onCreate: a Gson instance, an HTTP client wrapper,
 * preference access, the screen size, and a handler that shows or hides the loading dialog. It
 * also recovers an expired session. getAgainKey clears the stored key and the cookie store,
 * requests a new key and keeps the session cookie. goLoginAgain then logs in again with the saved
 * credentials, encrypted by that key. After a successful re-login the OneAgain callback repeats
 * the original request, so setOneAgainLister must be called before recovery starts.
 */
package com.drarano.bb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.event.BasicUIEvent;
import com.drarano.bb.handler.UICore;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.HttpClientUtil;
import com.drarano.bb.http.MyHttpCilentImpl;
import com.drarano.bb.response.DESKeyResponse;
import com.drarano.bb.response.UserInfoResponse;
import com.drarano.bb.ui.LoginActivity;
import com.drarano.bb.ui.widget.LoadingDialog;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.Utils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class ParentFragment extends Fragment implements View.OnClickListener,
		BasicUIEvent {

	/**
	 * Message codes read by rtxhandler: LOADING shows the dialog with msg.obj as its text, and
	 * DIALOG_CANCLE hides it.
	 */
	public final int LOADING = 1;
	public final int DIALOG_CANCLE = 2;
	public static final int receive_msg = 0x100;
	/**
	 * Screen width and height in pixels, taken from the default display's metrics in onCreate.
	 */
	public int CanvasWidth;
	public int CanvasHeight;
	public ProgressDialog dialog;
	public Gson gson;
	public Handler rtxhandler;
	public MyHttpCilentImpl httpImpl;
	private SharedPreferencesUtil sharePre;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private Context context;

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		LLBBApplication.getsInstance().addActivity(getActivity());
		getActivity().getWindow().setBackgroundDrawable(null);
		this.context = getActivity();
		gson = new Gson();
		UICore.getInstance().setContext(context);
		httpImpl = new MyHttpCilentImpl(context);
		sharePre = SharedPreferencesUtil.getInstance(getActivity());
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		CanvasWidth = dm.widthPixels;
		CanvasHeight = dm.heightPixels;

		// The handler is created in onCreate on the main thread, so messages posted from
		// background work change the dialog on the UI thread.
		rtxhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// msg.obj is cast straight to String, so senders must put a String or null there.
				case LOADING:
					loading((String) msg.obj);
					break;
				case DIALOG_CANCLE:
					destroyDialog();
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		UICore.getInstance().cancelInBackground();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Inflates with the application context and no parent view, so layout parameters on the XML
	 * root are dropped until the view is added to a parent.
	 */
	public View getLayoutView(int layout) {
		LayoutInflater inflater = LayoutInflater.from(this.getActivity()
				.getApplicationContext());

		return inflater.inflate(layout, null);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {

		}
	}

	/**
	 * Callback that repeats a request after the session has been restored; goLoginAgain runs it
	 * after a successful re-login.
	 */
	public interface OneAgain {
		public void doOneAgain();
	}

	private OneAgain oneAgeain;

	public void setOneAgainLister(OneAgain oneAagin) {
		this.oneAgeain = oneAagin;
	}

	public void getAgainKey() {

		// Clearing the stored key and the shared cookie store first means the success handler
		// below captures the cookies of the new key request.
		SharedPreferencesUtil.getInstance(context).setSharedString(
				"SHAREDPREFERENCES_DES_KEY", "");
		Constant.cookieStore = null;

		String param = "{\"code\":\"100001\"}";

		httpImpl.GetDesKey(param, new AdapterCallBack() {
			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {

				super.onSuccess(t);
				DESKeyResponse response = (DESKeyResponse) t;
				String mc = response.getMc();
				String ms = response.getMs();

				// keep the session cookie of the key request for later calls
				if (Constant.cookieStore == null) {

					// The cast assumes mHttpUtils wraps a DefaultHttpClient; its cookie store
					// becomes Constant.cookieStore, and the value of the first cookie named
					// JSESSIONID is copied into HttpClientUtil.
					DefaultHttpClient dh = ((DefaultHttpClient) httpImpl.mHttpUtils
							.getHttpClient());
					Constant.cookieStore = dh.getCookieStore();
					List<Cookie> cookies = dh.getCookieStore().getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						if ("JSESSIONID".equals(cookies.get(i).getName())) {

							HttpClientUtil.JSESSIONID = cookies.get(i).getValue();
							break;
						}
					}
				}

				// DELIVRD is the success code: the new key is written to preferences before
				// goLoginAgain reads it back from there. Any other code shows the server message.
				if ("DELIVRD".equals(mc)) {
					String k = response.getK();
					SharedPreferencesUtil.getInstance(context)
							.setSharedString("SHAREDPREFERENCES_DES_KEY",
									k);
					goLoginAgain();
				} else {
					ToastUtil.showTextToast(context, ms);

				}
			}

			@Override
			public void onFailure(Object t) {

				super.onFailure(t);
				// Hides the loading dialog and shows the error text, except that a message
				// containing "0005" is dropped without a toast.
				destroyDialog();
				String msg = (String) t;
				if (!msg.contains("0005")) {
					ToastUtil.showTextToast(context, msg);
				}

			}
		});
	}

	/**
	 * The username is split on commas into push tags, so "a,b" gives the ordered set {a, b}. If
	 * any part fails LoginActivity.isValidTagAndAlias, the method returns before any login request
	 * is sent.
	 */
	protected void goLoginAgain() {
		String desKye = SharedPreferencesUtil.getInstance(context)
				.getSharedString("SHAREDPREFERENCES_DES_KEY");
		String username = sharePre.getSharedString("username");
		String userpwd = sharePre.getSharedString("userpwd");
		// An empty username only prints a message; execution still goes on to the split below.
		if (TextUtils.isEmpty(username)) {
			System.out.println("请求接口:100021,请求参数没有TAG");
		}
		String[] sArray = null;
		// ----->支持多tag设置
		sArray = username.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {

			if (!LoginActivity.isValidTagAndAlias(sTagItme)) {
				System.out.println("请求接口:100021,请求参数没有TAG");
				return;
			}
			tagSet.add(sTagItme);
		}
		JPushInterface.setAliasAndTags(context.getApplicationContext(),
				null, tagSet);

		// Builds the request for code 100021. gson.toJson quotes and escapes each string value,
		// and the username is sent both as uname and as token.
		String param = "{\"code\":\"100021\",\"uname\":" + gson.toJson(username)
				+ ",\"upass\":" + gson.toJson(userpwd)
				+ ",\"ucode\":\"null\",\"token\":" + gson.toJson(username)
				+ ",\"mtype\":\"2\"}";

		// The JSON is encrypted with the key stored by getAgainKey, so this must run after a
		// successful key fetch.
		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.goLogin(eparam, new AdapterCallBack() {

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {

				super.onSuccess(t);
				UserInfoResponse response = (UserInfoResponse) t;
				String mc = response.getMc();
				String ms = response.getMs();

				// On DELIVRD the whole response is saved as JSON under
				// SHAREDPREFERENCES_USER_INFO, and its discount is passed to the application
				// before the pending request runs again.
				if ("DELIVRD".equals(mc)) {

					String userInfoJson = gson.toJson(response);

					sharePre.setSharedString(
							"SHAREDPREFERENCES_USER_INFO",
							userInfoJson);
					String discount = response.getDiscount();
					LLBBApplication.getsInstance().setDiscount(discount);
					// 页面已关闭时不再重发原请求
					if (isAdded()) {
						// Requires setOneAgainLister to have been called beforehand.
						oneAgeain.doOneAgain();
					}

				} else {
					ToastUtil.showTextToast(context, ms);

				}

			}

			@Override
			public void onFailure(Object t) {

				super.onFailure(t);
				// 返回加密key的错误码：0005

				String msg = (String) t;
				// A message containing "0005" fetches a new key, which on success calls
				// goLoginAgain again. The two calls therefore alternate for as long as the server
				// keeps returning that code.
				if (msg.contains("0005")) {
					getAgainKey();
				} else {
					ToastUtil.showTextToast(context, msg);
				}

			}
		});
	}

	/**
	 * Shows the dialog through the LoadingDialog instance for the host activity; rtxhandler
	 * reaches it through the LOADING message.
	 */
	public void loading(String msg) {
		LoadingDialog.getsInstance(getActivity()).showLoadingDialog(msg);
	}

	public void destroyDialog() {

		LoadingDialog.getsInstance(getActivity()).dismissLoadingDialog();

	}

	public void positiveButton() {
	};

	public void negativeButton() {

	}

	/**
	 * Starts clazz with the discount string under the extra key "discount"; the context argument
	 * is only used to build the Intent.
	 */
	public void startActivity(Context context, Class clazz, String discount) {

		Intent intent = new Intent(context, clazz);
		Bundle bundle = new Bundle();
		bundle.putString("discount", discount);
		intent.putExtras(bundle);

		startActivity(intent);

	}

}
