/*
 * Tests the 我 tab: the user and balances it shows, a pull that reloads them, the rows that open
 * other screens, and logout. Logout asks in a dialog, clears the stored key, finishes every open
 * screen and opens login. loggedOut then posts a balances request encrypted with the old key until
 * the server refuses it. The tab's view comes from myTab and is clicked directly; the screens
 * opened along the way are kept to check that they finish.
 */
package com.drarano.bb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.http.HttpClientUtil;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 15: the tab 我. */
public class MyFragmentTest extends AppTestBase {

	/**
	 * Reads a TextView from any view, such as the tab's root, where the inherited helper takes an
	 * activity.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheUserAndAPullReloadsTheBalances() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		final MainActivity main = login(phone, "abc123");
		waitFor("the home's balances", () -> "100个".equals(text(main, R.id.home_use_mcoin)));
		final View my = myTab(main);
		assertEquals(phone, text(my, R.id.textView1));
		assertEquals("100个", text(my, R.id.home_use_mcoin));
		assertEquals("0M", text(my, R.id.home_use_flow));

		// Buying a 10M packet costs 3 coins here: the balance goes from 100 to 97, the flow to
		// 10M, and the Surplus preference to 10.
		buy(main, R.id.meb_move_group, "10M");
		click(main, R.id.main_tab_my);
		((TextView) my.findViewById(R.id.home_use_mcoin)).setText("");
		((TextView) my.findViewById(R.id.home_use_flow)).setText("");
		pullDown(my.findViewById(R.id.about_scrollview));
		waitFor("the balances", () -> "97个".equals(text(my, R.id.home_use_mcoin)));
		assertEquals("10M", text(my, R.id.home_use_flow));
		assertEquals(10, SharedPreferencesUtil.getInstance(app).getSharedInt("Surplus"));
	}

	@Test
	public void rowsOpenTheirScreensAndLogoutAsksEndsTheLoginAndOpensLogin() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		View my = myTab(main);
		// Starts with the main screen so the check after logout covers it as well as the five
		// opened screens.
		List<Activity> open = new ArrayList<Activity>(Collections.singletonList(main));
		int[] rows = { R.id.relative1, R.id.relative2, R.id.relative3, R.id.relative4, R.id.tv_message };
		Class<?>[] screens = { ChangePswActivity.class, MyGiftActivity.class, FAQActivity.class, AboutActivity.class,
				MySettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			open.add(follow(screens[i].asSubclass(Activity.class)));
		}
		// The list holds main first, so index 2 is MyGiftActivity, started with a "head" extra.
		assertTrue(open.get(2).getIntent().getExtras().containsKey("head"));

		// The key is kept before logout so loggedOut can still use it once the app has cleared its
		// copy.
		final String key = SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_DES_KEY");
		assertFalse(loggedOut(key));
		my.findViewById(R.id.button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancelling closes the dialog without finishing the main screen or starting another.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		assertNull(nextStarted());

		my.findViewById(R.id.button).performClick();
		dialog.findViewById(R.id.sure).performClick();
		// Confirming clears the stored key right away; the server refusing the old key is awaited
		// afterwards.
		assertEquals("", SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_DES_KEY"));
		for (Activity activity : open) {
			assertTrue(activity.isFinishing());
		}
		follow(LoginActivity.class);
		waitFor("the end of the login", () -> loggedOut(key));
	}

	/** Whether the session no longer serves the logged-in user's balances (200081). */
	private static boolean loggedOut(String key) {
		// Encrypts a balances request with the given key through Utils.Encrypt and posts it; the
		// answer means logged out when it contains MWC:0005.
		return HttpClientUtil.sendPost(Constant.HTTPCLIENT_URL + "200081", Collections.singletonList(
				new BasicNameValuePair("param", Utils.Encrypt("{\"code\":\"200081\"}", key)))).contains("MWC:0005");
	}
}
