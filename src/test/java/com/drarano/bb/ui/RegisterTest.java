/*
 * Exercises registration in two tests. The first goes from the login screen through the agreement
 * link, code, password and confirmation, then checks that the new phone comes back to the login
 * form and can log in. The second checks that each missing or bad field gives its own toast before
 * anything is sent and that the send-code button hides for 60 s. It also checks that a second send
 * gives a new code and that a wrong code brings the server's refusal.
 */
package com.drarano.bb.ui;

import android.view.View;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;
import com.drarano.bb.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 5: register against the backend stand-in. */
public class RegisterTest extends AppTestBase {

	@Test
	public void registerFromLoginReturnsThePhoneToLogin() throws Exception {
		final String phone = newPhone("186");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.user_login_reg);
		final RegActivity reg = follow(RegActivity.class);
		click(reg, R.id.reg_pro_text);
		follow(ConfirmAgreementActivity.class);

		type(reg, R.id.reg_phone, phone);
		click(reg, R.id.reg_send_code);
		// The code is sent in the background, so the test waits until the server has one on record
		// for the phone.
		waitFor("the code", () -> server.smsCode(phone) != null);
		type(reg, R.id.reg_edit_code, server.smsCode(phone));
		type(reg, R.id.reg_psw, "abc123");
		type(reg, R.id.reg_confirm_pwd, "abc123");
		click(reg, R.id.btn_reg_ok);
		waitFor("registration", reg::isFinishing);
		// The finished registration screen's result is handed back to login, which must fill in
		// the phone and leave the password empty.
		returnResult(login, reg);
		assertEquals(phone, text(login, R.id.user_login_name));
		assertEquals("", text(login, R.id.user_login_pass));
		login(phone, "abc123");
	}

	@Test
	public void checksSendNothingThenTheCodeCountsAndAWrongCodeShowsTheServersMessage() throws Exception {
		final String phone = newPhone("186");
		final RegActivity reg = launch(RegActivity.class);
		assertEquals("请输手机号码", toastOf(reg, R.id.reg_send_code));
		assertEquals("请输手机号码", toastOf(reg, R.id.btn_reg_ok));
		// Ten digits fail the number check; the next value has eleven digits but still fails, so
		// the check looks at more than the length.
		type(reg, R.id.reg_phone, "1380000000");
		assertEquals("请输入正确的手机号码", toastOf(reg, R.id.reg_send_code));
		type(reg, R.id.reg_phone, "12800000000");
		assertEquals("请输入正确的手机号码", toastOf(reg, R.id.btn_reg_ok));
		type(reg, R.id.reg_phone, phone);
		assertEquals("请输入验证码", toastOf(reg, R.id.btn_reg_ok));
		type(reg, R.id.reg_edit_code, "1");
		assertEquals("请输入新密码", toastOf(reg, R.id.btn_reg_ok));
		type(reg, R.id.reg_psw, "abc123");
		assertEquals("请重新输入密码", toastOf(reg, R.id.btn_reg_ok));
		type(reg, R.id.reg_confirm_pwd, "abc124");
		assertEquals("两次密码输入不一致，请再次确认密码", toastOf(reg, R.id.btn_reg_ok));
		assertEquals("", key());

		// no key held: the screen fetches one, then the code; the button comes back after 60 s
		click(reg, R.id.reg_send_code);
		// 59 s after the click the button is still hidden and one more second shows it, pinning
		// the countdown to 60 s.
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertEquals(View.GONE, reg.findViewById(R.id.reg_send_code).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_send_code).getVisibility());
		waitFor("the code", () -> server.smsCode(phone) != null);
		final String first = server.smsCode(phone);
		click(reg, R.id.reg_send_code);
		waitFor("a new code with the key held", () -> !first.equals(server.smsCode(phone)));
		// Appending a digit makes the code wrong while the confirmation now matches, so only the
		// code can be refused.
		type(reg, R.id.reg_edit_code, server.smsCode(phone) + "1");
		type(reg, R.id.reg_confirm_pwd, "abc123");
		click(reg, R.id.btn_reg_ok);
		waitFor("the refusal", () -> "验证码错误".equals(toast()));
		assertFalse(reg.isFinishing());
	}

	/**
	 * Reads the key the app stores under SHAREDPREFERENCES_DES_KEY, used above to show that none
	 * is held before the first send.
	 */
	private String key() {
		return SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_DES_KEY");
	}
}
