// Stand-in for the analytics SDK's crash reporter, which can't be had here: it reports nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}
}
