/*
 * Holds app-wide state for the process: onCreate stores the instance that getsInstance returns and
 * sets up the shared ImageLoader with default settings. Screens register through addActivity so
 * that finishAll can close them together. Screen size and the share discount are plain fields set
 * by other code.
 */
package com.drarano.bb;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例、已打开的Activity、屏幕尺寸和分享优惠
 */
public class LLBBApplication extends Application {

	/**
	 * Set in onCreate, so getsInstance returns null before the Application has been created.
	 */
	private static LLBBApplication sInstance;
	private List<Activity> activityList = new ArrayList<Activity>();
	private int widthPixels;
	private int heightPixels;
	// 分享优惠
	private String discount;

	public static LLBBApplication getsInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// 图片异步加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 记录打开的Activity
	 */
	public void addActivity(Activity activity) {
		// The contains check keeps each Activity in the list only once, so registering the same
		// screen again adds nothing.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 结束所有还在运行的Activity
	 */
	public void finishAll() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	public void setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
	}

	public void setHeightPixels(int heightPixels) {
		this.heightPixels = heightPixels;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
}
