/*
 * Splash screen. On create it resets the stored DES key to the empty string and builds the server
 * URLs in Constant from a cached address or the defaults. After 1500 ms it opens WhatsnewActivity
 * when FIRST_PAGE_TAG is true, or LoginActivity otherwise. isForeground follows resume and pause
 * alongside the JPush callbacks. onDestroy drops the pending message, so leaving early skips the
 * jump.
 */
package com.drarano.bb.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.mobclick.android.MobclickAgent;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.util.SharedPreferencesUtil;

/**
 * 
 * @Description: 首页加载页
 * 
 */
@SuppressLint("HandlerLeak")
public class FirstLoadActivity extends ParentFragmentActivity {

	private SharedPreferencesUtil sharePre = null;

	/**
	 * Public static flag: true between onResume and onPause.
	 */
	public static boolean isForeground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstload_activity);
		// 开启崩溃信息获取
		MobclickAgent.onError(this);
		sharePre = SharedPreferencesUtil.getInstance(this);
		// The empty key makes FindPswActivity fetch a fresh key on its next code request.
		sharePre.setSharedString("SHAREDPREFERENCES_DES_KEY", "");
		myHandler.sendEmptyMessageDelayed(0, 1500);
		//读取缓存中网络地址
		String ip= sharePre.getSharedString("Service_IP");
		String port= sharePre.getSharedString("Service_PORT");
		if(!"".endsWith(ip)&&!"".equals(port)){
			Constant.HTTPCLIENT_IP = "http://"+ip+":"+port;
			Constant.HTTPCLIENT_URL =Constant.HTTPCLIENT_IP+Constant.HTTPCLIENT_URL1;// 接口服务器网址
			Constant.File_SERVICE_URL = Constant.HTTPCLIENT_IP+ Constant.File_SERVICE_URL1;// 文件服务器网址
		}else {
			Constant.HTTPCLIENT_URL = "http://"+Constant.HTTPCLIENT_IP+Constant.HTTPCLIENT_URL1;// 接口服务器网址
			Constant.File_SERVICE_URL = "http://"+Constant.HTTPCLIENT_IP+ Constant.File_SERVICE_URL1;// 文件服务器网址
		}
	}
	 @Override
	 public void onResume() {
	 super.onResume();
	 isForeground = true;
	 JPushInterface.onResume(this);
	 }

	 @Override
	 public void onPause() {
	 super.onPause();
	 isForeground = false;
	 JPushInterface.onPause(this);
	 }

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Read when the message arrives, not in onCreate, so the value current at that moment
			// picks the next screen.
			boolean isFrist = sharePre.getSharedBoolean("FIRST_PAGE_TAG");
			switch (msg.what) {

			case 0:

				if (isFrist) {
					startActivity(new Intent(getApplicationContext(), WhatsnewActivity.class));
					finish();
				} else {
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					finish();
				}
				finish();

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 页面关闭后不再跳转
		myHandler.removeMessages(0);
	}
}
