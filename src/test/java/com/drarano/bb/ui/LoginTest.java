package com.drarano.bb.ui;

import android.view.View;
import android.widget.TextView;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;
import com.drarano.bb.util.SharedPreferencesUtil;

import org.junit.Test;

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
		click(login, R.id.user_login);
		assertEquals("请输入手机号！", toast());
		type(login, R.id.user_login_name, "13800000000");
		click(login, R.id.user_login);
		assertEquals("请输入密码！", toast());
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
		assertTrue(share.getSharedString("SHAREDPREFERENCES_USER_INFO").contains("\"mc\":\"DELIVRD\""));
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
		assertNull(nextStarted());
	}

	@Test
	public void anEndedSessionFetchesANewKeyLogsInAgainAndCompletes() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		View me = myTab(login(phone, "abc123"));
		final TextView mcoin = (TextView) me.findViewById(R.id.home_use_mcoin);
		waitFor("the Mengbi", () -> "100个".equals(mcoin.getText().toString()));
		final String oldKey = SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_DES_KEY");

		server.forgetSessions();
		mcoin.setText("");
		pullDown(me.findViewById(R.id.about_scrollview));
		waitFor("the Mengbi after logging in again", () -> "100个".equals(mcoin.getText().toString()));
		assertNotEquals(oldKey, SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_DES_KEY"));
	}

	/** Job 22: a login hands the phone number to the push service as its tag. */
	@Test
	public void loginHandsThePhoneToPushAsItsTag() throws Exception {
		String phone = newPhone("189");
		register(phone, "abc123");
		login(phone, "abc123");
		assertEquals(Collections.singleton(phone), JPushInterface.tags);
		assertNull(JPushInterface.alias);
	}
}
