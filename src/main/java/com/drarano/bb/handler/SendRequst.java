/*
 * Sends account requests to the server and turns the replies into app broadcasts or toasts, using
 * the Base64 DES key stored under SHAREDPREFERENCES_DES_KEY. cz300041Handler encrypts a JSON
 * request on a new thread, posts it to endpoint 300041, decrypts the reply and reports through
 * messages to the shared static mHandler. sendBroadcast instead relies on the MyHttpCilentImpl
 * callback for request 200081 to cache balance counts in preferences and announce them.
 */
package com.drarano.bb.handler;

import Decoder.BASE64Decoder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drarano.bb.LLBBApplication;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.HttpClientUtil;
import com.drarano.bb.http.MyHttpCilentImpl;
import com.drarano.bb.response.User200081Response;
import com.drarano.bb.ui.LoginActivity;
import com.drarano.bb.util.CTBDESUtil;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 
 * @ClassName: SendRequst 
 * @Description: 发送请求，请求handler类 
 */
public class SendRequst {
	/**
	 * Created with the no-argument constructor during class initialization, so it binds to the
	 * looper of the thread that first loads SendRequst, and worker-thread messages are handled
	 * there in the order sent. Cases 30 to 80 call toString on obj and need a non-null payload,
	 * while 10 and 20 ignore it.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10: {
				Intent intent = new Intent("drarano.bb.broadcast.hongbaoZCBroadcast");
				LLBBApplication.getsInstance().sendBroadcast(intent);
				break;
			}
			case 20: {
				Intent intent = new Intent("drarano.bb.broadcast.hongbaoZZBroadcast");
				LLBBApplication.getsInstance().sendBroadcast(intent);
				break;
			}
			case 30: {
				String result = msg.obj.toString();
				// 红包矩阵详情
				Intent intent = new Intent("drarano.bb.broadcast.getHongbaoPlistBroadcast");
				intent.putExtra("INTENT_KEY_PLIST", result);
				LLBBApplication.getsInstance().sendBroadcast(intent);
				break;
			}
			
			case 40: {
				String czResult = msg.obj.toString();
				// 红包矩阵-充值
				Intent czIntent = new Intent("drarano.bb.broadcast.getHongbaoCZlistBroadcast");
				czIntent.putExtra("INTENT_KEY_CZLIST", czResult);
				LLBBApplication.getsInstance().sendBroadcast(czIntent);
				break;
			}
			
			case 50: {
				String unreadResult = msg.obj.toString();
				// 红包矩阵未读红包
				Intent unreadIntent = new Intent("drarano.bb.broadcast.getUnreadHongbaoBroadcast");
				// Cases 50 to 80 all reuse the INTENT_KEY_CZLIST extra name, so receivers tell
				// them apart only by action.
				unreadIntent.putExtra("INTENT_KEY_CZLIST", unreadResult);
				LLBBApplication.getsInstance().sendBroadcast(unreadIntent);
				break;
			}
			
			case 60: {
				String lqResult = msg.obj.toString();
				// 领取记录
				Intent lqIntent = new Intent("drarano.bb.broadcast.getLqHongbaoBroadcast");
				lqIntent.putExtra("INTENT_KEY_CZLIST", lqResult);
				LLBBApplication.getsInstance().sendBroadcast(lqIntent);
				break;
			}
			
			case 70: {
				String personalResult = msg.obj.toString();
				// 红包矩阵个人矩阵登录信息
				Intent personalIntent = new Intent("drarano.bb.broadcast.getPersonalBroadcast");
				personalIntent.putExtra("INTENT_KEY_CZLIST", personalResult);
				LLBBApplication.getsInstance().sendBroadcast(personalIntent);
				break;
			}
			
			case 80: {
				String yeResult = msg.obj.toString();
				// 个人余额信息
				Intent yeIntent = new Intent("drarano.bb.broadcast.getYEXXBroadcast");
				yeIntent.putExtra("INTENT_KEY_CZLIST", yeResult);
				LLBBApplication.getsInstance().sendBroadcast(yeIntent);
				break;
			}
			
			// 异常信息
			case 1: {
				// Shows whatever text the sender put in obj, either a fixed failure notice or the
				// server's ms field.
				String errorMsg = msg.obj.toString();
				ToastUtil.showTextToast(LLBBApplication.getsInstance(), errorMsg);
				break;
			}
			
			// 登录超时
			case -14: {
				ToastUtil.showTextToast(LLBBApplication.getsInstance(), "登陆超时，请重新登录！");
				// Clears the stored session key before closing every activity and starting
				// LoginActivity; NEW_TASK is needed because the start comes from the application
				// context rather than an activity.
				SharedPreferencesUtil.getInstance(LLBBApplication.getsInstance()).setSharedString(
						"SHAREDPREFERENCES_DES_KEY", "");
				LLBBApplication.getsInstance().finishAll();
				Intent loginIntent = new Intent(LLBBApplication.getsInstance(), LoginActivity.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LLBBApplication.getsInstance().startActivity(loginIntent);
				break;
			}
			}
		}
	};
	
	/** 
	 * @Description: 红包自充
	 * @param flowId 红包金额
	 * @param isp 运营商
	 */
	public static void cz300041Handler(final String flowId, final String isp, final Context context) {

		// All network and crypto work runs here, and results reach the UI only through mHandler.
		new Thread() {
			@Override
			public void run() {
				try {
					String desKye = SharedPreferencesUtil.getInstance(context).getSharedString(
							"SHAREDPREFERENCES_DES_KEY");
					String param = "{\"code\":\"300041\",\"flowId\":\"" + flowId + "\",\"isp\":\"" + isp + "\"}";
					// The preference holds the key as Base64; it is decoded into DES key material,
					// and the same SecretKey later decrypts the reply.
					DESKeySpec desKey = new DESKeySpec(new BASE64Decoder().decodeBuffer(desKye));// 设置密钥参数
					SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
					SecretKey securekey = keyFactory.generateSecret(desKey);
					// The JSON is URL-encoded before encryption, and the reply is undone in
					// reverse order below: decrypt, then URL-decode.
					String eparam = CTBDESUtil.getCTBDESUtil().encrypt(URLEncoder.encode(param, "utf-8"), securekey);
					System.out.println("请求接口:300041,请求参数" + eparam);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("param", eparam));
					String result = HttpClientUtil.sendPost(Constant.HTTPCLIENT_URL + "300041", params);

					// A null result and the error marker string both become the generic failure
					// toast without any decryption attempt.
					if (null == result) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "红包自充失败，请重试！";
						mHandler.sendMessage(msg);
					} else if ("error_lizp".equals(result)) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "红包自充失败，请重试！";
						mHandler.sendMessage(msg);
					} else {
						String resultStr = URLDecoder.decode(CTBDESUtil.getCTBDESUtil().decrypt(result, securekey),
								"utf-8");
						JSONObject json = new JSONObject(resultStr);
						String mc = json.getString("mc");
						// Only an mc of DELIVRD counts as success, which sends what 10 and so the
						// hongbaoZCBroadcast.
						if ("DELIVRD".equals(mc)) {
							Message msg = new Message();
							msg.what = 10;
							mHandler.sendMessage(msg);
						} else {
							// An mc ending in MWC:0005 first queues the login-timeout message,
							// then still falls through to toast the server's ms text, so both are
							// handled in that order.
							if (mc.endsWith("MWC:0005")) {
								Message msg = new Message();
								msg.what = -14;
								mHandler.sendMessage(msg);
							}
							String rtMsg = json.getString("ms");
							Message msg = new Message();
							msg.what = 1;
							msg.obj = rtMsg;
							mHandler.sendMessage(msg);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "红包自充失败，请重试！";
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Encrypts the 200081 request with Utils.Encrypt, then lets httpImpl deliver the parsed
	 * User200081Response to the callback.
	 */
	public static void sendBroadcast(final Context context, final MyHttpCilentImpl httpImpl) {
		String desKye = SharedPreferencesUtil.getInstance(context).getSharedString("SHAREDPREFERENCES_DES_KEY");
		String param = "{\"code\":\"200081\"}";
		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.user200081(eparam, new AdapterCallBack() {

			@Override
			public void onSuccess(Object o) {
				User200081Response response = (User200081Response) o;
				String mbcoin = response.getMonbi();
				String un1 = response.getUn1();
				String un2 = response.getUn2();
				String un3 = response.getUn3();
				// 剩余条数与已使用条数分别为三项之和
				int allcount = Integer.valueOf(un1) + Integer.valueOf(un2)
						+ Integer.valueOf(un3);
				int used = Integer.valueOf(response.getU1())
						+ Integer.valueOf(response.getU2())
						+ Integer.valueOf(response.getU3());
				// Values are cached before broadcasting, so receivers of getYEXXBroadcast read
				// them from preferences; unlike handler case 80, this intent carries no extra.
				SharedPreferencesUtil.getInstance(context).setSharedString("mbcoin", mbcoin);
				SharedPreferencesUtil.getInstance(context).setSharedInt("Surplus", allcount);
				SharedPreferencesUtil.getInstance(context).setSharedInt("Used", used);
				// 个人余额信息
				Intent broadintent = new Intent("drarano.bb.broadcast.getYEXXBroadcast");
				LLBBApplication.getsInstance().sendBroadcast(broadintent);
			}

			@Override
			public void onStart() {

			}

			// Start and failure do nothing, so a failed request keeps the previously cached values
			// and sends no broadcast.
			@Override
			public void onFailure(Object o) {

			}
		});
	}
}
