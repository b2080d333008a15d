/*
 * Lets a user reset a forgotten password with a phone number and a verification code. onClick
 * validates the form, then either requests a code or submits the reset. Both requests encrypt
 * their JSON payload with a DES key kept in shared preferences. When the stored key is the empty
 * string, getCode100001 first fetches a new key and then chains into getCode. A 60 second
 * TimeCount hides the request-code button while it runs. execute offers a second, blocking path
 * over HttpClientUtil and reports its results to mHandler, which shows toasts, restarts the
 * countdown or closes the screen.
 */
package com.drarano.bb.ui;

import Decoder.BASE64Decoder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.bean.FindPswDto;
import com.drarano.bb.constant.Constant;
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

/**
 * 
 * @Description: 找回密码
 * 
 */
public class FindPswActivity extends ParentFragmentActivity {
	private Button btn_find_ok, find_get_code;

	private EditText find_phone, find_edit_code, find_new_psw,
			find_confirm_pwd;

	/**
	 * Set only after a successful reset, and returned to the caller in the result intent.
	 */
	private String phone;

	/**
	 * Built in initView with a 60000 ms total and 1000 ms ticks, so it shows 60 steps. It is
	 * cancelled in onDestroy.
	 */
	private TimeCount time;

	private TextView find_count, find_code_diver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);
		dynamicSetHelp("密码找回", this);
		initView();

	}

	private void initView() {
		find_count = (TextView) findViewById(R.id.find_count);
		find_phone = (EditText) findViewById(R.id.find_phone);// 手机号码
		find_edit_code = (EditText) findViewById(R.id.find_edit_code);
		find_new_psw = (EditText) findViewById(R.id.find_new_psw);
		find_confirm_pwd = (EditText) findViewById(R.id.find_confirm_pwd);
		btn_find_ok = (Button) findViewById(R.id.btn_find_ok);
		find_get_code = (Button) findViewById(R.id.find_get_code);
		find_code_diver = (TextView) findViewById(R.id.find_code_diver);

		btn_find_ok.setOnClickListener(this);
		find_get_code.setOnClickListener(this);
		
		time = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read once per click. Only the get-code branch uses it, to decide whether a new key must
		// be fetched before the code request.
		String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
		switch (v.getId()) {
		case R.id.btn_find_ok:
			// Checks run in order and stop at the first failure, so one toast at most is shown.
			// For example, a valid phone with an empty code field shows "请输入验证码" and sends
			// nothing.
			if (TextUtils.isEmpty(find_phone.getText())) {
				showToast("请输入手机号码");
			} else if (!Utils.isMobileNO(find_phone.getText().toString())) {
				showToast("请输入正确的手机号码");
			} else if (TextUtils.isEmpty(find_edit_code.getText())) {
				showToast("请输入验证码");
			} else if (TextUtils.isEmpty(find_new_psw.getText())) {
				showToast("请输入新密码");
			} else if (TextUtils.isEmpty(find_confirm_pwd.getText())) {
				showToast("请确认密码");
			} else if (!find_new_psw.getText().toString()
					.equals(find_confirm_pwd.getText().toString())) {
				showToast("两次密码输入不一致，请再次确认密码");
			} else {
				// Reached only when every field is filled and both password strings are equal.
				user100051();
			}
			break;
		case R.id.find_get_code:
			if (TextUtils.isEmpty(find_phone.getText())) {
				showToast("请输手机号码");
			} else if (!Utils.isMobileNO(find_phone.getText().toString())) {
				showToast("请输入正确的手机号码");
			} else {
				// The countdown UI is switched and the timer started before the request is sent,
				// so the button stays hidden for 60 seconds even if the request fails.
				find_get_code.setVisibility(View.GONE);
				find_count.setVisibility(View.VISIBLE);
				find_code_diver.setBackgroundColor(Color
						.parseColor("#b4b4b4"));
				time.start();
				// The key is fetched only when the stored value is exactly the empty string, which
				// FirstLoadActivity writes at startup. Any other stored value goes straight to
				// getCode.
				if(desKye!=null&&"".equals(desKye)){
					getCode100001();
				}else{
					getCode();
				}
				
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 获取DES密钥
	 * */
	private void getCode100001() {
		String param = "{\"code\":\"100001\"}";
		ToolLog.lw("coccacacaacas");
		// Clearing the shared store lets onSuccess capture the HTTP client's current cookie store
		// and its JSESSIONID.
		Constant.cookieStore = null;
		httpImpl.GetDesKey(param, new AdapterCallBack() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				DESKeyResponse response = (DESKeyResponse) o;
				String mc = response.getMc();
				String ms = response.getMs();
				// Runs only while the store is still unset. The loop saves the first cookie named
				// JSESSIONID into preferences and stops.
				if (Constant.cookieStore == null) {

					DefaultHttpClient dh = (DefaultHttpClient) httpImpl.mHttpUtils
							.getHttpClient();

					Constant.cookieStore = dh.getCookieStore();

					List<Cookie> cookies = dh
							.getCookieStore().getCookies();

					for (int i = 0; i < cookies.size(); i++) {

						if ("JSESSIONID".equals(cookies.get(i).getName())) {
							String JSESSIONID = cookies.get(i).getValue();
							SharedPreferencesUtil.getInstance(context)
									.setSharedString("JSESSIONID", JSESSIONID);
							break;
						}
					}
				}

				// Only on this mc value is k saved as the new key and getCode called. On any other
				// value the ms text is shown and no code is requested.
				if ("DELIVRD".equals(mc)) {
					String k = response.getK();

					SharedPreferencesUtil.getInstance(FindPswActivity.this)
							.setSharedString("SHAREDPREFERENCES_DES_KEY", k);
					getCode();

				} else {
					ToastUtil.showTextToast(FindPswActivity.this, ms);
				}
			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				String msg = (String) o;
				ToolLog.lw(msg);

				ToastUtil.showTextToast(FindPswActivity.this, msg);
			}
		});
	}
	
	
	
	
	/**
	 * 密码找回接口
	 * */
	private void user100051(){
		// Builds a FindPswDto from code 100051, the phone, the new password and the verification
		// code. It is serialised with gson and encrypted with Utils.Encrypt under the stored key.
		String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
		FindPswDto baseDto=new FindPswDto("100051", find_phone.getText().toString(), find_new_psw.getText().toString(), find_edit_code.getText().toString());
		String param = gson.toJson(baseDto);
		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.user100051(eparam, new AdapterCallBack() {

			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is closed in both onSuccess and onFailure.
				loading("正在找回密码，请稍等...");
			} 

			@Override
			public void onSuccess(Object o)
			{
				super.onSuccess(o);
				destroyDialog();
				ResponseJSON json = (ResponseJSON) o;
				String mc = json.getMc();
				String ms = json.getMs();
				// On success the phone is placed in the launching intent and returned with result
				// code 0 before finishing. Any other mc leaves the screen open without a toast.
				if ("DELIVRD".equals(mc)) {
					ToastUtil.showTextToast(context, ms);
					phone = find_phone.getText().toString();
					Intent intent = getIntent();
					intent.putExtra("phone", phone);
					setResult(0, intent);
					finish();
				}
			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				destroyDialog();
				String str = (String) o;

				ToastUtil.showTextToast(context, str);
			}
		});
		
		
	}

	/**
	 * 获取验证码
	 * */
	private void getCode() {
		String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
		// The payload is built by string concatenation with the phone placed between quotes. For
		// example, 13800000000 gives {"code":"100011","uphone":"13800000000"}.
		String param = "{\"code\":\"100011\",\"uphone\":\""+find_phone.getText().toString()+"\"}";
		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.user100011(eparam, new AdapterCallBack() {

			@Override
			public void onStart() {
				super.onStart();
				loading("正在发送验证码，请稍等...");
			}

			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				// Closed first so the dialog disappears whatever mc holds.
				destroyDialog();
				User100011Response response = (User100011Response) o;
				String mc = response.getMc();
				String ms = response.getMs();

				if ("DELIVRD".equals(mc)) {
					String code = response.getUcode();
				}

			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				destroyDialog();
				String msg = (String) o;
				ToolLog.lw(msg);

				ToastUtil.showTextToast(FindPswActivity.this, msg);
			}
		});

	}

	// -------------------------------------------线程执行线程配置------------------------------------------

	private Handler mHandler = new Handler() {

		// what 1 shows the text in msg.obj. 10 reports that the code was sent and restarts the
		// countdown. 20 reports success and finishes. Any other value, including the 0 sent by
		// execute case 3, falls to default and does nothing.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String rtMsg = msg.obj.toString();
				ToastUtil.showTextToast(getApplicationContext(),
						rtMsg);
				break;
			case 10:
				ToastUtil.showTextToast(getApplicationContext(),
						"验证码发送成功，请注意查收！");
				time.start();
				break;
			case 20:
				ToastUtil.showTextToast(getApplicationContext(),
						"找回密码成功！");
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void execute(int mes, Object obj) {

		switch (mes) {
		case 1:// 找回密码
			try {
				String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
				// 300151
				FindPswDto baseDto=new FindPswDto("100051", find_phone.getText().toString(), find_new_psw.getText().toString(), find_edit_code.getText().toString());
				String param = gson.toJson(baseDto);
				DESKeySpec desKey = new DESKeySpec(
						new BASE64Decoder().decodeBuffer(desKye)); // 1.从原始密匙数据恢复DESKeySpec对象
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");// 2.创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
				SecretKey securekey = keyFactory.generateSecret(desKey);// 3
				String eparam = CTBDESUtil.getCTBDESUtil().encrypt(
						URLEncoder.encode(param, "utf-8"), securekey);
				System.out.println("请求接口:" + "300151" + ",请求参数" + eparam);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("param", eparam));
				String result = HttpClientUtil
						.sendPost(Constant.HTTPCLIENT_URL + "300151", params);
				// A null reply or the literal "error_lizp" each end the case with a failure toast
				// before any decryption is tried.
				if (result == null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "密码找回失败，请重试！";
					mHandler.sendMessage(msg);
					break;
				}
				if ("error_lizp".equals(result)) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "密码找回失败，请重试！";
					mHandler.sendMessage(msg);
					break;
				}
				String resultStr = CTBDESUtil.getCTBDESUtil().decrypt(result,
						securekey);
				resultStr = URLDecoder.decode(resultStr, "utf-8");
				JSONObject json = new JSONObject(resultStr);
				String mc = json.getString("mc");
				// DELIVRD posts what 20 so the handler closes the screen. Any other mc posts the
				// server's ms text.
				if ("DELIVRD".equals(mc)) {
					Message msg = new Message();
					msg.what = 20;
					mHandler.sendMessage(msg);
				} else {
					String rtMsg = json.getString("ms");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = rtMsg;
					mHandler.sendMessage(msg);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "密码找回失败，请重试！";
				mHandler.sendMessage(msg);
			}

			break;
		case 2:// 获取验证码
			try {
				String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
				// 300021
				String param = "{\"code\":\"300021\",\"phone\":\""
						+ find_phone.getText().toString() + "\"}";
				DESKeySpec desKey = new DESKeySpec(
						new BASE64Decoder().decodeBuffer(desKye)); // 1.从原始密匙数据恢复DESKeySpec对象
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");// 2.创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
				SecretKey securekey = keyFactory.generateSecret(desKey);// 3
				String eparam = CTBDESUtil.getCTBDESUtil().encrypt(
						URLEncoder.encode(param, "utf-8"), securekey);
				System.out.println("请求接口:" + "300021" + ",请求参数" + eparam);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("param", eparam));
				String result = HttpClientUtil
						.sendPost(Constant.HTTPCLIENT_URL + "300021", params);
				// Same two early exits as case 1, with the code-request failure text.
				if(result==null){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "验证码获取失败，请重试！";
					mHandler.sendMessage(msg);
					break;
				}
				if("error_lizp".equals(result)){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "验证码获取失败，请重试！";
					mHandler.sendMessage(msg);
					break;
				}
				String resultStr = CTBDESUtil.getCTBDESUtil().decrypt(result,
						securekey);
				resultStr = URLDecoder.decode(resultStr, "utf-8");
				JSONObject json = new JSONObject(resultStr);
				String mc = json.getString("mc");
				// Success posts what 10, so the handler restarts the countdown on top of the one
				// onClick may have started.
				if ("DELIVRD".equals(mc)) {
					Message msg = new Message();
					msg.what = 10;
					mHandler.sendMessage(msg);
				} else {
					String rtMsg = json.getString("ms");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = rtMsg;
					mHandler.sendMessage(msg);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 3:// 获取DES密钥
			try {
				// 300001
				String param = "{\"code\":\"300001\"}";
				Map<String, String> map = new HashMap<String, String>();
				map.put("param", URLEncoder.encode(param, "utf-8"));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("param", param));
				System.out.println("请求接口:" + "300001" + ",请求参数" + param);
				String result = HttpClientUtil.sendPost(
						Constant.HTTPCLIENT_URL + "300001", params);
				if (result == null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "获取加密密钥失败，请重试！";
					mHandler.sendMessage(msg);
					break;
				}
				if ("error_lizp".equals(result)) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "获取加密密钥失败，请重试！";
					mHandler.sendMessage(msg);
					break;
				}
				JSONObject json = new JSONObject(result);
				String mc = json.getString("mc");
				if ("DELIVRD".equals(mc)) {
					// Stores k as the key that the later encrypted calls read.
					SharedPreferencesUtil.getInstance(FindPswActivity.this)
							.setSharedString("SHAREDPREFERENCES_DES_KEY",
									json.getString("k"));
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					String rtMsg = json.getString("ms");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = rtMsg;
					mHandler.sendMessage(msg);
				}

			} catch (JSONException e) {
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
		}

	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from touching views after the screen is
		// gone.
		super.onDestroy();
		// 离开页面时停止倒计时
		time.cancel();
	}

	/**
	 * Swaps the request-code button for a seconds counter while running, and restores the button
	 * and the divider colour when done.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			find_count.setVisibility(View.GONE);
			find_code_diver.setBackgroundColor(Color
					.parseColor("#00aaee"));
			find_get_code.setVisibility(View.VISIBLE);
			find_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Cleared on every tick and restored only in onFinish.
			find_get_code.setClickable(false);
			// Integer division truncates, so 59400 ms left shows "59s后重新获取".
			find_count.setText(millisUntilFinished / 1000 + "s后重新获取");
		}

	}

}
