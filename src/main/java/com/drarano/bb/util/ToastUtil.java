/*
 * Shows short toasts and cancels the previous one first, so quick messages replace each other
 * instead of queuing.
 */
package com.drarano.bb.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：同一时间只显示一个Toast
 */
public class ToastUtil {
	private static Toast toast;

	public static void showTextToast(Context context, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
