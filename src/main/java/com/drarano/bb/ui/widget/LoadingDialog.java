/*
 * Keeps one loading dialog per Context in a weak map. The Dialog is created lazily on the first
 * show and then reused to update the message. Showing is skipped when the Activity is finishing or
 * destroyed, and dismissing is skipped when nothing is showing or the Activity is destroyed.
 */
package com.drarano.bb.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.drarano.bb.R;

import java.util.WeakHashMap;

/**
 * 加载中对话框，每个界面（Context）一个
 */
public class LoadingDialog {

	/**
	 * Weak keys let a Context drop out of the map once nothing else refers to it.
	 */
	private static final WeakHashMap<Context, LoadingDialog> sInstances = new WeakHashMap<Context, LoadingDialog>();

	private final Context mContext;
	private Dialog mDialog;
	private TextView loading_msg;

	private LoadingDialog(Context context) {
		this.mContext = context;
	}

	public static synchronized LoadingDialog getsInstance(Context context) {
		LoadingDialog instance = sInstances.get(context);
		if (instance == null) {
			instance = new LoadingDialog(context);
			// A null context gets a new uncached instance on each call, and its show does nothing
			// because isGone returns true.
			if (context != null) {
				sInstances.put(context, instance);
			}
		}
		return instance;
	}

	public void showLoadingDialog(String msg) {
		if (isGone()) {
			return;
		}
		if (mDialog == null) {
			mDialog = new Dialog(mContext);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.loading_dialog);
			mDialog.setCanceledOnTouchOutside(false);
			loading_msg = (TextView) mDialog.findViewById(R.id.loading_msg);
		}
		loading_msg.setText(msg);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (mDialog == null || !mDialog.isShowing()) {
			return;
		}
		// Returns early rather than dismiss a dialog whose Activity has already been destroyed.
		if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
			return;
		}
		mDialog.dismiss();
	}

	/** 界面已不存在或正在关闭 */
	private boolean isGone() {
		if (mContext == null) {
			return true;
		}
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			return activity.isFinishing() || activity.isDestroyed();
		}
		return false;
	}
}
