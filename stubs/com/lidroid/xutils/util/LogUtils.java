// Stand-in for xUtils 2 (not served by any registry): only the members the app calls.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void i(String content) {
		Log.i("xUtils", String.valueOf(content));
	}
}
