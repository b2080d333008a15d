/*
 * Checks the home tab of the main screen for a fresh user and for a user with unread packets. The
 * first test reads the balances, the ticker, the unread dot and the banner, which it turns by
 * idling the main looper. It then clicks each button and checks the screen it starts and the
 * flowType extra it passes. The second test has one account give two packets to another. It then
 * checks that the receiver's ticker cycles through them on a timer, that a pull reloads ticker and
 * balances, and that removing the home fragment stops the cycle.
 */
package com.drarano.bb.ui;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Job 8: the home page. */
public class HomeFragmentTest extends AppTestBase {
	/**
	 * Ticker text expected when the user has no unread packets; with it the unread dot is hidden.
	 */
	private static final String NONE = "宝宝，请注意查收最新消息";

	@Test
	public void showsTheBalancesTurnsTheBannerAndItsButtonsOpenTheirScreens() throws Exception {
		String phone = newPhone("189");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		// A newly registered account shows 100 coins and 0M of flow.
		waitFor("the balances", () -> "100个".equals(text(main, R.id.home_use_mcoin)) && "0M".equals(text(main, R.id.home_use_flow)));
		waitFor("the ticker", () -> NONE.equals(text(main, R.id.home_info)));
		assertEquals(View.GONE, main.findViewById(R.id.home_msg_point).getVisibility());
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		int page = banner.getCurrentItem();
		// Idling the main looper for 3 seconds moves the banner on one page; with three pages the
		// index wraps, for example page 2 goes to 0.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals((page + 1) % 3, banner.getCurrentItem());

		int[] buttons = { R.id.btn_home_exchange, R.id.btn_home_present, R.id.btn_home_pay };
		String[] types = { "EXCHANGE", "GIVE", "SELFCHARGE" };
		// Each button starts FlowStockActivity with its own flowType: the exchange, present and
		// pay buttons give EXCHANGE, GIVE and SELFCHARGE.
		for (int i = 0; i < 3; i++) {
			click(main, buttons[i]);
			Intent intent = nextStarted();
			assertEquals(FlowStockActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getStringExtra("flowType"));
		}
		click(main, R.id.btn_home_gift);
		follow(MyGiftActivity.class);
		click(main, R.id.home_more);
		follow(PullMessageActivity.class);
		click(main, R.id.tv_message);
		follow(PullMessageActivity.class);
	}

	@Test
	public void theTickerTurnsThroughTheUnreadPacketsOnEveryHomeAndAPullReloadsBoth() throws Exception {
		String from = newPhone("138"), to = newPhone("138");
		register(from, "abc123");
		register(to, "abc123");
		MainActivity giver = login(from, "abc123");
		buy(giver, R.id.meb_move_group, "10M");
		buy(giver, R.id.meb_move_group, "30M");
		give(giver, "10M", to);
		give(giver, "30M", to);
		// The giver logs out so the receiver can log in on the same app.
		logout(giver);

		// Unread packets appear in the ticker in the order given, 10M first; the dot turns
		// visible.
		String first = "10M（中国移动）惊喜连连...", second = "30M（中国移动）惊喜连连...";
		MainActivity main = login(to, "abc123");
		waitFor("the ticker", () -> first.equals(text(main, R.id.home_info)) && "100个".equals(text(main, R.id.home_use_mcoin)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_msg_point).getVisibility());
		// Both views are cleared before the pull, so the wait below only passes if the pull filled
		// them again.
		type(main, R.id.home_info, "");
		type(main, R.id.home_use_mcoin, "");
		pullDown(main.findViewById(R.id.home_scrollView));
		waitFor("both reloaded", () -> first.equals(text(main, R.id.home_info)) && "100个".equals(text(main, R.id.home_use_mcoin)));

		// logged out and in again: the new home's ticker turns on its own
		logout(main);
		MainActivity again = login(to, "abc123");
		waitFor("the second ticker", () -> first.equals(text(again, R.id.home_info)));
		// Each 5 seconds of idling moves the ticker on one line, and with two lines it wraps:
		// first, then second, then first again.
		for (String line : new String[] { second, first }) {
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			assertEquals(line, text(again, R.id.home_info));
		}

		// a closed home's ticker stops turning
		TextView ticker = (TextView) again.findViewById(R.id.home_info);
		FragmentManager fm = again.getSupportFragmentManager();
		fm.beginTransaction().remove(fm.findFragmentByTag("tab0")).commit();
		fm.executePendingTransactions();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// After 5 more seconds the removed fragment's ticker still shows the first line, so its
		// timer no longer advances it.
		assertEquals(first, ticker.getText().toString());
	}
}
