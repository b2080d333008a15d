// Stand-in for the JPush push service SDK, which can't be had here: it keeps the alias and tags it is given.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static String alias;
	public static Set<String> tags;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		// Only stores them; JPush registers them with its server.
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
