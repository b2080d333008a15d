/*
 * Tests login through LoginActivity against the server used by AppTestBase. The tests cover toasts
 * for empty fields and the preferences a login stores. They check that the password is filled in
 * again only when remembered, and that a wrong password keeps the user on the screen. They check a
 * login made again after the server forgets its sessions, including one whose tab was closed
 * mid-call. They also check the push tag a login sets. Shared state is the app's
 * SharedPreferencesUtil store, read by key after each flow.
 */
package com.drarano.bb.ui;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;
import com.drarano.bb.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: login against the backend stand-in. */
public class LoginTest extends AppTestBase {

	@Test
	public void emptyFieldsGiveTheirToastsAndSendNothing() {
		LoginActivity login = launch(LoginActivity.class);
		// With an empty phone number the phone toast comes first; the password toast shows only
		// once a number is typed.
		click(login, R.id.user_login);
		assertEquals("请输入手机号！", toast());
		type(login, R.id.user_login_name, "13800000000");
		click(login, R.id.user_login);
		assertEquals("请输入密码！", toast());
		// The stored key still reads empty after both refusals.
		assertEquals("", SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_DES_KEY"));
	}

	@Test
	public void loginStoresTheUserAndOpensTheMainScreen() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		login(phone, "abc123");
		SharedPreferencesUtil share = SharedPreferencesUtil.getInstance(app);
		assertEquals(phone, share.getSharedString("username"));
		assertEquals("abc123", share.getSharedString("userpwd"));
		// The stored user info is the server's JSON reply, checked here by one field it contains.
		assertTrue(share.getSharedString("SHAREDPREFERENCES_USER_INFO").contains("\"mc\":\"DELIVRD\""));
	}

	@Test
	public void thePasswordIsFilledInAgainOnlyWhenRemembered() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		LoginActivity login = launch(LoginActivity.class);
		CheckBox remember = (CheckBox) login.findViewById(R.id.chb_login_rempwd);
		// Remember-password starts checked; unchecking it before login is what the next launch
		// reflects.
		assertTrue(remember.isChecked());
		remember.setChecked(false);
		type(login, R.id.user_login_name, phone);
		type(login, R.id.user_login_pass, "abc123");
		click(login, R.id.user_login);
		waitFor("login", login::isFinishing);

		LoginActivity again = launch(LoginActivity.class);
		assertEquals(phone, text(again, R.id.user_login_name));
		// The phone number comes back but the password field stays empty, and the checkbox stays
		// unchecked.
		assertEquals("", text(again, R.id.user_login_pass));
		assertFalse(((CheckBox) again.findViewById(R.id.chb_login_rempwd)).isChecked());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		final LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.user_login_name, phone);
		type(login, R.id.user_login_pass, "wrong");
		click(login, R.id.user_login);
		waitFor("the refusal", () -> "密码错误，请重新输入".equals(toast()));
		assertFalse(login.isFinishing());
		// No next screen is started after the refusal.
		assertNull(nextStarted());
	}

	@Test
	public void anEndedSessionFetchesANewKeyLogsInAgainAndCompletes() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		View me = myTab(main);
		final TextView mcoin = (TextView) me.findViewById(R.id.home_use_mcoin);
		waitFor("the Mengbi", () -> "100个".equals(mcoin.getText().toString()));
		final String oldKey = SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_DES_KEY");

		// Once the server forgets sessions, the pull's call has to fetch a new key and log in
		// again; the key stored afterwards must differ from the old one.
		server.forgetSessions();
		// Clearing the coin text first means the wait only passes once the reload has filled it.
		mcoin.setText("");
		pullDown(me.findViewById(R.id.about_scrollview));
		waitFor("the Mengbi after logging in again", () -> "100个".equals(mcoin.getText().toString()));
		assertNotEquals(oldKey, SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_DES_KEY"));

		// the tab is closed while its call is under way: the new key and the login still go through
		final SharedPreferencesUtil share = SharedPreferencesUtil.getInstance(app);
		server.forgetSessions();
		ShadowToast.reset();
		pullDown(me.findViewById(R.id.about_scrollview));
		FragmentManager fm = main.getSupportFragmentManager();
		// Removing tab2 right after the pull closes the tab while its call is still running.
		fm.beginTransaction().remove(fm.findFragmentByTag("tab2")).commit();
		fm.executePendingTransactions();
		// Clearing the stored user info lets the wait detect the fresh login writing it again.
		share.setSharedString("SHAREDPREFERENCES_USER_INFO", "");
		waitFor("logging in again", () -> !"".equals(share.getSharedString("SHAREDPREFERENCES_USER_INFO")));
		// Toasts were reset before the pull, so null shows the interrupted flow raised no toast.
		assertNull(toast());
	}

	/** Job 22: a login hands the phone number to the push service as its tag. */
	@Test
	public void loginHandsThePhoneToPushAsItsTag() throws Exception {
		String phone = newPhone("189");
		register(phone, "abc123");
		login(phone, "abc123");
		// The tag set holds exactly the phone number and no alias is set.
		assertEquals(Collections.singleton(phone), JPushInterface.tags);
		assertNull(JPushInterface.alias);
	}
}
