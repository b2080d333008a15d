/*
 * Switches between two gift lists with a RadioGroup. Each fragment is added the first time its tab
 * is chosen and afterwards only hidden or shown, so each page keeps its state. After recreation,
 * restored fragments are found again by the tags present and receive.
 */
package com.drarano.bb.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.ui.fragment.PresentGiftFragment;
import com.drarano.bb.ui.fragment.ReceiveGiftFragment;

/**
 * 我的礼物：送出的礼物、收到的礼物
 * 两个页面从本页的 intent 读取 "head"
 */
public class MyGiftActivity extends ParentFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	private Fragment presentFragment;
	private Fragment receiveFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gift);
		dynamicSetHelp("我的礼物", this);

		FragmentManager fm = getSupportFragmentManager();
		presentFragment = fm.findFragmentByTag("present");
		receiveFragment = fm.findFragmentByTag("receive");

		RadioGroup gift_tabs = (RadioGroup) findViewById(R.id.gift_tabs);
		gift_tabs.setOnCheckedChangeListener(this);
		// Checking the first tab fires onCheckedChanged, which adds the sent-gifts page. The
		// listener is attached just before this for that reason.
		gift_tabs.check(R.id.gift_tab_present);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any checkedId other than the present tab is handled as the receive tab.
		if (checkedId == R.id.gift_tab_present) {
			if (receiveFragment != null) {
				ft.hide(receiveFragment);
			}
			if (presentFragment == null) {
				presentFragment = new PresentGiftFragment();
				ft.add(R.id.gift_content, presentFragment, "present");
			} else {
				ft.show(presentFragment);
			}
		} else {
			if (presentFragment != null) {
				ft.hide(presentFragment);
			}
			if (receiveFragment == null) {
				receiveFragment = new ReceiveGiftFragment();
				ft.add(R.id.gift_content, receiveFragment, "receive");
			} else {
				ft.show(receiveFragment);
			}
		}
		ft.commit();
	}
}
