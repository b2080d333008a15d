/*
 * Intro pager of four inflated pages shown in a ViewPager. onCreate fills views in initViewPage
 * before initOpenPage wires the button on the fourth page, so that order is required. Pressing it
 * stores FIRST_PAGE_TAG as false and AutoGoLogin as true, opens LoginActivity and finishes. Page
 * changes only update currentIndex through setCurDot.
 */
package com.drarano.bb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.adapter.ViewPagerAdapter;
import com.drarano.bb.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class WhatsnewActivity extends ParentFragmentActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private Button mOpenBtn;
	private int currentIndex;
	private String action;

	private LinearLayout mInitProressBarLayout;
	private static final int INIT_SUCCEED = 1;
	private static final int INIT_ERROR = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_activity);

		Intent intent = getIntent();
		action = intent.getAction();
		initViewPage();
		initOpenPage(views.get(3));
	}

	private void initViewPage() {
		// Errors during inflation or pager setup are caught here; an OutOfMemoryError is printed
		// and any other exception is dropped.
		try {
			views = new ArrayList<View>();
			LayoutInflater mInflater = getLayoutInflater();

			views.add(mInflater.inflate(R.layout.whatsnew_01_page, null));
			views.add(mInflater.inflate(R.layout.whatsnew_02_page, null));
			views.add(mInflater.inflate(R.layout.whatsnew_03_page, null));
			views.add(mInflater.inflate(R.layout.whatsnew_04_page, null));

			vp = (ViewPager) findViewById(R.id.viewpager);
			vpAdapter = new ViewPagerAdapter(views);
			vp.setAdapter(vpAdapter);
			vp.setOnPageChangeListener(this);
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		} catch (Exception ex) {

		}
	}

	private void initOpenPage(View view) {
		mOpenBtn = (Button) view.findViewById(R.id.btn_in);

		mOpenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesUtil.getInstance(WhatsnewActivity.this)
						.setSharedBoolean("FIRST_PAGE_TAG", false);
				SharedPreferencesUtil.getInstance(WhatsnewActivity.this)
						.setSharedBoolean("AutoGoLogin", true);
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
				finish();
			}
		});
	}

	private void setCurView(int position) {
		// Positions outside 0 to views.size()-1 are ignored, so with four pages only 0 to 3 move
		// the pager.
		if (position < 0 || position >= views.size()) {
			return;
		}
		vp.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Out-of-range positions and a repeat of the current page leave currentIndex unchanged.
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
			return;
		}

		currentIndex = positon;
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed by returning true; the activity finishes only when it
		// was started with no action or an empty one, otherwise back does nothing. Other keys go
		// to the superclass.
		boolean goBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (action == null || action.equals("")) {
				finish();
			}
			goBack = true;
		} else {
			goBack = super.onKeyDown(keyCode, event);
		}
		return goBack;
	}

	private Handler initHandler = new Handler() {
		public void handleMessage(Message msg) {

			// INIT_SUCCEED and INIT_ERROR both finish the activity; any other what value is
			// ignored.
			switch (msg.what) {
			case INIT_SUCCEED:
				finish();
				break;
			case INIT_ERROR:
				finish();
				break;
			}
		}
	};

}
