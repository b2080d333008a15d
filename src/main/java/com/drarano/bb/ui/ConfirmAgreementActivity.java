/*
 * Shows the service agreement by loading a bundled HTML asset into a WebView. UTF-8 is the default
 * text encoding, JavaScript is enabled, and zoom is turned on with the built-in controls.
 */
package com.drarano.bb.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;

public class ConfirmAgreementActivity extends ParentFragmentActivity {

	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	private WebView mWebView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.confirmagreement);
		dynamicSetHelp("服务协议", this);
		mWebView = (WebView) findViewById(R.id.wv_about);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");//解决中文乱码
		webSettings.setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);//支持js
		mWebView.getSettings().setSupportZoom(true);  //支持缩放  
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.loadUrl("file:///android_asset/confirmagree.html");
	}

}
