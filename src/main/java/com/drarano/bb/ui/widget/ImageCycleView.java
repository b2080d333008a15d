/*
 * Auto-advancing pager of images. setImageResources builds one ImageView per resource id, lets the
 * listener load each image and handle its clicks, and hands the views to a ViewPagerAdapter.
 * startImageCycle posts a task that moves to the next page every CYCLE_DELAY ms and reposts
 * itself. pushImageCycle removes that task.
 */
package com.drarano.bb.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarano.bb.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：startImageCycle() 后每隔几秒翻到下一张，pushImageCycle() 停止
 */
public class ImageCycleView extends FrameLayout {

	/** 翻页间隔 */
	private static final long CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private List<View> mImageViews = new ArrayList<View>();
	private Handler mHandler = new Handler();

	private Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			// With one image or none, the task neither pages nor reposts, so cycling stops until
			// startImageCycle is called again.
			if (mImageViews.size() > 1) {
				// The modulo wraps the last page back to the first: with 3 images, page 2 goes to
				// (2 + 1) % 3 = 0.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1)
						% mImageViews.size());
				mHandler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置本地图片
	 */
	public void setImageResources(List<Integer> imageIds,
			final ImageCycleViewListener listener) {
		mImageViews.clear();
		for (int i = 0; i < imageIds.size(); i++) {
			// A final copy of i, so each click listener reports its own index.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			listener.displayImage(imageIds.get(i), imageView);
			mImageViews.add(imageView);
		}
		mViewPager.setAdapter(new ViewPagerAdapter(mImageViews));
	}

	/** 开始轮播 */
	public void startImageCycle() {
		// Removing first leaves only one pending task, so repeated starts do not speed up the
		// paging.
		mHandler.removeCallbacks(mCycleTask);
		mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
	}

	/** 暂停轮播 */
	public void pushImageCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	/**
	 * 轮播图片的点击与显示
	 */
	public interface ImageCycleViewListener {

		void onImageClick(int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);

		void displayImage(int image, ImageView imageView);
	}
}
