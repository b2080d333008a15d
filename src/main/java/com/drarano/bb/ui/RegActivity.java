/*
 * Drives the registration screen, from phone validation through SMS code request to account
 * submission. The send-code button hides itself behind a 60-second countdown, fetches a DES key
 * with request 100001 when none is stored (also capturing the session cookie), then sends the
 * encrypted 100011 code request. The register button checks every field and posts an encrypted
 * 100031 request. A second path, execute, runs numbered tasks that post synchronously and report
 * through mHandler. The DES key in SharedPreferences is the state all requests share, so code and
 * registration requests depend on an earlier key fetch.
 */
package com.drarano.bb.ui;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.bean.RegisterDto;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.handler.UICore;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.HttpClientUtil;
import com.drarano.bb.response.DESKeyResponse;
import com.drarano.bb.response.ResponseJSON;
import com.drarano.bb.response.User100011Response;
import com.drarano.bb.util.CTBDESUtil;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.ToolLog;
import com.drarano.bb.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegActivity extends ParentFragmentActivity {
	/**
	 * Set only after a successful registration, then placed in the result intent under "phone".
	 */
	private String phone;

	private EditText reg_phone;
	private EditText reg_psw;
	private EditText reg_confirm_pwd;
	private EditText reg_edit_code;
	private TextView reg_count;// 计时
	private Button reg_send_code;// 发送
	private Button btn_reg_ok;// 注册
	private TextView reg_code_diver;
	/**
	 * Created once in initView, started when a code is requested and cancelled in onDestroy.
	 */
	private TimeCount time;

	/**
	 * Turns result codes from execute into UI actions: 0 requests task 2 through UICore, 1 toasts
	 * the text in obj, 10 toasts and restarts the countdown, 20 opens the login screen and closes
	 * this one; every code-1 sender in execute sets obj, which toString needs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取加密密钥成功，获取手机验证码
				UICore.eventTask(RegActivity.this, RegActivity.this, 2, "获取手机验证码，请稍等...", null);
				break;
			case 1:// 失败提示
				String rtMsg = msg.obj.toString();
				ToastUtil.showTextToast(getApplicationContext(), rtMsg);
				break;
			case 10:
				ToastUtil.showTextToast(getApplicationContext(), "验证码发送成功，请注意查收！");
				time.start();
				break;
			case 20:
				ToastUtil.showTextToast(getApplicationContext(), "注册成功，请登录！");
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		dynamicSetHelp("注册", this);
		initView();
	}

	private void initView() {
		reg_phone = (EditText) findViewById(R.id.reg_phone);
		reg_psw = (EditText) findViewById(R.id.reg_psw);
		reg_confirm_pwd = (EditText) findViewById(R.id.reg_confirm_pwd);
		reg_edit_code = (EditText) findViewById(R.id.reg_edit_code);
		reg_count = (TextView) findViewById(R.id.reg_count);
		reg_send_code = (Button) findViewById(R.id.reg_send_code);
		reg_send_code.setOnClickListener(this);
		btn_reg_ok = (Button) findViewById(R.id.btn_reg_ok);
		btn_reg_ok.setOnClickListener(this);

		reg_code_diver = (TextView) findViewById(R.id.reg_code_diver);

		findViewById(R.id.reg_pro_text).setOnClickListener(this);

		// 60000 ms total with a tick every 1000 ms, so the label counts down in whole seconds.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read on every click; only the send-code branch uses it to decide whether a key fetch
		// must come first.
		String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
		switch (v.getId()) {
		case R.id.reg_send_code:
			if (TextUtils.isEmpty(reg_phone.getText())) {
				showToast("请输手机号码");
			} else if (!Utils.isMobileNO(reg_phone.getText().toString())) {
				showToast("请输入正确的手机号码");
			} else {
				// Hiding the button and showing the counter before the request goes out stops
				// repeat sends until TimeCount.onFinish restores it.
				reg_send_code.setVisibility(View.GONE);
				reg_code_diver.setBackgroundColor(Color.parseColor("#b4b4b4"));
				reg_count.setVisibility(View.VISIBLE);
				time.start();
				// 发送验证码，没有密钥时先获取密钥
				if (null == desKye || "".equals(desKye)) {
					getCode100001();
				} else {
					getCode();
				}

			}

			break;
		case R.id.btn_reg_ok:
			// Checks run in order and the first failure toasts and stops; the confirmation must
			// equal the password exactly, with no trimming and case counted.
			if (TextUtils.isEmpty(reg_phone.getText())) {
				showToast("请输手机号码");
			} else if (!Utils.isMobileNO(reg_phone.getText().toString())) {
				showToast("请输入正确的手机号码");
			} else if (TextUtils.isEmpty(reg_edit_code.getText().toString())) {
				showToast("请输入验证码");
			} else if (TextUtils.isEmpty(reg_psw.getText().toString())) {
				showToast("请输入新密码");
			} else if (TextUtils.isEmpty(reg_confirm_pwd.getText().toString())) {
				showToast("请重新输入密码");
			} else if (!reg_confirm_pwd.getText().toString().equals(reg_psw.getText().toString())) {
				showToast("两次密码输入不一致，请再次确认密码");
			} else {
				register();
			}
			break;
		case R.id.reg_pro_text:
			startActivity(new Intent(getApplicationContext(), ConfirmAgreementActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the DES key with request 100001 and, on success, chains straight into getCode so the
	 * code request always has a key.
	 */
	private void getCode100001() {
		String param = "{\"code\":\"100001\"}";
		// Clearing the global store lets the success callback capture the cookie store of the
		// client that made this request.
		Constant.cookieStore = null;
		ToolLog.lw("coccacacaacas");
		httpImpl.GetDesKey(param, new AdapterCallBack() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				DESKeyResponse response = (DESKeyResponse) data;
				String mc = response.getMc();
				String ms = response.getMs();
				if (null == Constant.cookieStore) {
					DefaultHttpClient httpClient = (DefaultHttpClient) httpImpl.mHttpUtils.getHttpClient();
					Constant.cookieStore = httpClient.getCookieStore();
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					// Saves the first JSESSIONID cookie found; if none is present, nothing is
					// stored.
					for (int i = 0; i < cookies.size(); i++) {
						if ("JSESSIONID".equals(cookies.get(i).getName())) {
							String JSESSIONID = cookies.get(i).getValue();
							SharedPreferencesUtil.getInstance(context).setSharedString("JSESSIONID", JSESSIONID);
							break;
						}
					}
				}
				// Only mc "DELIVRD" counts as success; any other value shows the server's ms text
				// and no code is requested.
				if ("DELIVRD".equals(mc)) {
					String k = response.getK();
					SharedPreferencesUtil.getInstance(RegActivity.this).setSharedString("SHAREDPREFERENCES_DES_KEY", k);
					getCode();
				} else {
					ToastUtil.showTextToast(RegActivity.this, ms);
				}
			}

			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				String msg = (String) data;
				ToolLog.lw(msg);
				ToastUtil.showTextToast(RegActivity.this, msg);
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Uses whatever key is stored, whether it was just fetched or kept from an earlier
		// session.
		String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
		// The phone text is inserted into the JSON as typed, after onClick has validated its
		// format.
		String param = "{\"code\":\"100011\",\"uphone\":\"" + reg_phone.getText().toString() + "\"}";
		String eparam  = Utils.Encrypt(param, desKye);
		httpImpl.user100011(eparam, new AdapterCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				loading("正在发送验证码，请稍等...");
			}

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				// The loading dialog is closed before the response is examined, so it also closes
				// when mc is not "DELIVRD".
				destroyDialog();
				User100011Response response = (User100011Response) data;
				String mc = response.getMc();
				String ms = response.getMs();
				if ("DELIVRD".equals(mc)) {
					String userCode = response.getUcode();
				}
			}

			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				destroyDialog();
				String msg = (String) data;
				ToolLog.lw(msg);
				ToastUtil.showTextToast(RegActivity.this, msg);
			}
		});
	}

	/**
	 * 注册
	 */
	private void register() {
		String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
		// Builds the request from the current field values with code 100031, serialises it with
		// gson and encrypts it with the stored key.
		RegisterDto baseDto = new RegisterDto("100031", reg_phone.getText().toString(), reg_psw.getText().toString(),
				reg_edit_code.getText().toString());
		String param = gson.toJson(baseDto);
		String eparam  = Utils.Encrypt(param, desKye);
		httpImpl.user100031(eparam, new AdapterCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				loading("正在提交，请稍等...");
			}

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				destroyDialog();
				ResponseJSON responseBase = (ResponseJSON) data;
				String mc = responseBase.getMc();
				String ms = responseBase.getMs();
				// On success the phone number is written into the launching intent, sent back with
				// setResult, and the screen closes.
				if ("DELIVRD".equals(mc)) {
					ToastUtil.showTextToast(context, ms);
					phone = reg_phone.getText().toString();
					Intent intent = getIntent();
					intent.putExtra("phone", phone);
					setResult(RESULT_CANCELED, intent);
					finish();
				} 
			}

			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				destroyDialog();
				String msg = (String) data;
				ToastUtil.showTextToast(context, msg);
			}
		});
	}

	/**
	 * 访问网络后的回调接口
	 */
	@Override
	public void execute(int mes, Object obj) {
		// Runs a numbered task: 1 fetches the key, 2 requests a code, 3 registers. Each posts with
		// HttpClientUtil.sendPost and reports back only through mHandler messages.
		switch (mes) {
		case 1:
			// 获取DESKEY
			try {
				String param = "{\"code\":\"300001\"}";
				Map<String, String> map = new HashMap<String, String>();
				map.put("param", URLEncoder.encode(param, "utf-8"));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The key request is sent unencrypted, because no key is available yet.
				params.add(new BasicNameValuePair("param", param));
				System.out.println("请求接口:300001,请求参数" + param);
				String result = HttpClientUtil.sendPost(Constant.HTTPCLIENT_URL + "300001", params);
				Log.e("aaaa", result);
				// A null reply and the sentinel reply are both treated as a failed key fetch and
				// give the same message.
				if (null == result) {
					// 获取加密密钥失败
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "获取加密密钥失败，请重试！";
					mHandler.sendMessage(msg);
				} else {
					if ("error_lizp".equals(result)) {
						// 获取加密密钥失败
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "获取加密密钥失败，请重试！";
						mHandler.sendMessage(msg);
					} else {
						JSONObject json = new JSONObject(result);
						String mc = json.getString("mc");
						if ("DELIVRD".equals(mc)) {
							// Saves the key field k and sends code 0, which makes the handler
							// start task 2.
							SharedPreferencesUtil.getInstance(this).setSharedString("SHAREDPREFERENCES_DES_KEY", json.getString("k"));
							// 获取加密密钥成功
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						} else {
							String rtMsg = json.getString("ms");
							// 失败提示
							Message msg = new Message();
							msg.what = 1;
							msg.obj = rtMsg;
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (JSONException e) {
				// 获取加密密钥失败
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "获取加密密钥失败，请重试！";
				mHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// 获取验证码
			try {
				String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
				String param = "{\"code\":\"300021\",\"phone\":\"" + reg_phone.getText().toString() + "\"}";
				// 加密处理
				DESKeySpec desKey = new DESKeySpec(new BASE64Decoder().decodeBuffer(desKye));
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey securekey = keyFactory.generateSecret(desKey);
				// The JSON is URL-encoded as UTF-8 before encryption; the reply goes through the
				// reverse, decrypt then URL-decode, before JSON parsing.
				String eparam = CTBDESUtil.getCTBDESUtil().encrypt(URLEncoder.encode(param, "utf-8"), securekey);
				System.out.println("请求接口:300021,请求参数" + eparam);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("param", eparam));
				String result = HttpClientUtil.sendPost(Constant.HTTPCLIENT_URL + "300021", params);
				if (result == null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "获取验证码失败，请重试！";
					mHandler.sendMessage(msg);
				} else {
					if ("error_lizp".equals(result)) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "获取验证码失败，请重试！";
						mHandler.sendMessage(msg);
					} else {
						// 解析
						result = CTBDESUtil.getCTBDESUtil().decrypt(result, securekey);
						result = URLDecoder.decode(result, "utf-8");
						JSONObject json = new JSONObject(result);
						String mc = json.getString("mc");
						// Success sends code 10, which toasts and restarts the countdown.
						if ("DELIVRD".equals(mc)) {
							Message msg = new Message();
							msg.what = 10;
							mHandler.sendMessage(msg);
						} else {
							String rtMsg = json.getString("ms");
							// 失败提示
							Message msg = new Message();
							msg.what = 1;
							msg.obj = rtMsg;
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			// 注册
			try {
				String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
				RegisterDto baseDto = new RegisterDto("100031", reg_phone.getText().toString(), reg_psw.getText().toString(),
						reg_edit_code.getText().toString());
				String param = gson.toJson(baseDto);
				// 加密处理
				DESKeySpec desKey = new DESKeySpec(new BASE64Decoder().decodeBuffer(desKye));
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey securekey = keyFactory.generateSecret(desKey);
				String eparam = CTBDESUtil.getCTBDESUtil().encrypt(URLEncoder.encode(param, "utf-8"), securekey);
				System.out.println("请求接口:300021,请求参数" + eparam);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("param", eparam));
				// Posts to the 100031 endpoint; a "DELIVRD" reply sends code 20, which opens the
				// login screen.
				String result = HttpClientUtil.sendPost(Constant.HTTPCLIENT_URL + "100031", params);
				if (result == null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "注册失败，请重试！";
					mHandler.sendMessage(msg);
				} else {
					if ("error_lizp".equals(result)) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "注册失败，请重试！";
						mHandler.sendMessage(msg);
					} else {
						// 解析
						result = CTBDESUtil.getCTBDESUtil().decrypt(result, securekey);
						result = URLDecoder.decode(result, "utf-8");
						JSONObject json = new JSONObject(result);
						String mc = json.getString("mc");
						if ("DELIVRD".equals(mc)) {
							Message msg = new Message();
							msg.what = 20;
							mHandler.sendMessage(msg);
						} else {
							String rtMsg = json.getString("ms");
							// 失败提示
							Message msg = new Message();
							msg.what = 1;
							msg.obj = rtMsg;
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops later onTick or onFinish calls from touching this screen's
		// views after it is gone.
		super.onDestroy();
		// 离开页面时停止倒计时
		time.cancel();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the send button, makes it clickable again and resets the divider colour,
			// undoing what the send-code click changed.
			reg_count.setVisibility(View.GONE);
			reg_code_diver.setBackgroundColor(Color.parseColor("#00aaee"));
			reg_send_code.setVisibility(View.VISIBLE);
			reg_send_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Keeps the button unclickable on every tick, even though it is already hidden.
			reg_send_code.setClickable(false);
			// Whole seconds by integer division: 45999 ms left gives 45999 / 1000 = 45, shown as
			// "45s" before the suffix.
			reg_count.setText(millisUntilFinished / 1000 + "s后重新获取");
		}
	}

}
