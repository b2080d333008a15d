/*
 * Wraps one private SharedPreferences file as a process-wide singleton with typed get, set and
 * remove calls. The getters fall back to fixed defaults, and the setters write synchronously with
 * commit.
 */
package com.drarano.bb.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存：所有数据存在同一个SharedPreferences文件里
 */
public class SharedPreferencesUtil {
	/**
	 * Every key of the app lives in this one file, so renaming it would lose all stored values.
	 */
	private static final String SHARED_NAME = "llbb_shared";
	private static SharedPreferencesUtil instance;
	private Context context;
	private SharedPreferences sp;

	private SharedPreferencesUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Only the application context is kept, not the Activity passed in. A new instance is
		// built only on the first call or when the application context differs.
		if (instance == null || instance.context != appContext) {
			instance = new SharedPreferencesUtil(appContext);
		}
		return instance;
	}

	/** 未保存时返回"" */
	public String getSharedString(String key) {
		return sp.getString(key, "");
	}

	public void setSharedString(String key, String value) {
		// commit writes to disk before returning and blocks the calling thread. Its boolean result
		// is dropped here and in the other setters.
		sp.edit().putString(key, value).commit();
	}

	/** 未保存时返回true */
	public boolean getSharedBoolean(String key) {
		// A flag that was never saved reads as true, not false.
		return sp.getBoolean(key, true);
	}

	public void setSharedBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 未保存时返回0 */
	public int getSharedInt(String key) {
		return sp.getInt(key, 0);
	}

	public void setSharedInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void removeShare(String key) {
		sp.edit().remove(key).commit();
	}
}
