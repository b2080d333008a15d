/*
 * Adapts an xUtils request callback to the app's Callback. It forwards start, turns network errors
 * into a fixed message, and on success either parses the body directly or first decrypts it with
 * the DES key kept in shared preferences and checks the mc status code. Nothing is forwarded while
 * the Callback is null.
 */
package com.drarano.bb.http;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.drarano.bb.response.ResponseJSON;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToolLog;
import com.drarano.bb.util.Utils;

/**
 * 
 * @Description 实现RequestCallBack的子类
 */
public class MyRequestCallBack<T> extends RequestCallBack<T> {
	private Context mContext;
	private Callback mCallBack = null;
	/**
	 * Stays null with the two-argument constructor; onSuccess then hands on the reply as it came.
	 */
	private Class<T> mClazz;
	private Gson gson = new Gson();
	private boolean isEncrypt;

	public MyRequestCallBack(Context context, Callback callBack) {
		mContext = context;
		this.mCallBack = callBack;
	}

	/**
	 * Used by every endpoint method of MyHttpCilentImpl; isEncrypt selects the decrypt-and-check
	 * path.
	 */
	public MyRequestCallBack(Context context, boolean isEncrypt,
			Callback callBack, Class<T> clazz) {
		mContext = context;
		this.mCallBack = callBack;
		this.mClazz = clazz;
		this.isEncrypt = isEncrypt;
	}

	@Override
	public void onFailure(HttpException exception, String arg1) {
		if (mCallBack != null) {
			LogUtils.i(arg1);
			exception.printStackTrace();
			// The library's error detail is only logged; the Callback always gets the same fixed
			// text.
			mCallBack.onFailure("网路连接超时，请重新连接");
		}
	}

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		if (mCallBack != null) {
			try {
				String resultStr = responseInfo.result.toString();
				System.out.println("解密前2:"+resultStr);
				if (isEncrypt) {
					System.out.println("解密前1:"+resultStr);
					String desKey = SharedPreferencesUtil.getInstance(mContext)
							.getSharedString("SHAREDPREFERENCES_DES_KEY");
					resultStr = Utils.Decryption(resultStr, desKey, mContext);
					LogUtils.i(resultStr);
					// The text is parsed twice: first as ResponseJSON to read mc and ms, then,
					// only for "DELIVRD", into mClazz.
					ResponseJSON responseBase = gson.fromJson(resultStr, ResponseJSON.class);
					String mc = responseBase.getMc();
					String ms = responseBase.getMs();
					 if("DELIVRD".equals(mc)){  
						 mCallBack.onSuccess(gson.fromJson(resultStr, mClazz));
					 }else if(mc.contains("0005")){//错误码含0005时回传错误码
						 mCallBack.onFailure(mc);  
					 }else{
						 mCallBack.onFailure(ms);
					 }  
				} else {
					T responseBase = mClazz == null ? responseInfo.result : gson.fromJson(resultStr, mClazz);
					mCallBack.onSuccess(responseBase);
				}
			} catch (Exception e) {
				// Decryption, parsing and null-field errors all land here and reach the Callback
				// as one fixed parse-error message.
				ToolLog.lw(e.toString());
				mCallBack.onFailure("数据解析错误，请重试！");
			}
		}
	}

	@Override
	public void onStart() {
		if (mCallBack != null) {
			mCallBack.onStart();
		}
	}
}
