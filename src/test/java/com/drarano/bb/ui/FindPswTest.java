package com.drarano.bb.ui;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 6: find password against the backend stand-in. */
public class FindPswTest extends AppTestBase {

	@Test
	public void theIssuedCodeResetsThePasswordAndLoginGetsThePhoneBack() throws Exception {
		// Uses a 电信 prefix, while the other tests use 移动 numbers.
		final String phone = newPhone("189");
		register(phone, "abc123");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_forgetpwd);
		final FindPswActivity find = follow(FindPswActivity.class);
		type(find, R.id.find_phone, phone);
		click(find, R.id.find_get_code);
		waitFor("the code", () -> server.smsCode(phone) != null);
		type(find, R.id.find_edit_code, server.smsCode(phone));
		type(find, R.id.find_new_psw, "new456");
		type(find, R.id.find_confirm_pwd, "new456");
		click(find, R.id.btn_find_ok);
		waitFor("the reset", find::isFinishing);
		// Returning the result fills in the phone on the login screen and leaves the password
		// empty, as the next two asserts check.
		returnResult(login, find);
		assertEquals(phone, text(login, R.id.user_login_name));
		assertEquals("", text(login, R.id.user_login_pass));

		type(login, R.id.user_login_pass, "abc123");
		click(login, R.id.user_login);
		// The old password must be refused before the new one can log in.
		waitFor("the old password's refusal", () -> "密码错误，请重新输入".equals(toast()));
		login(phone, "new456");
	}

	@Test
	public void checksSendNothingAndAWrongCodeShowsTheServersMessage() throws Exception {
		final String phone = newPhone("189");
		register(phone, "abc123");
		FindPswActivity find = launch(FindPswActivity.class);
		// The get-code button and the submit button show different empty-phone messages: 请输手机号码
		// and 请输入手机号码.
		assertEquals("请输手机号码", toastOf(find, R.id.find_get_code));
		assertEquals("请输入手机号码", toastOf(find, R.id.btn_find_ok));
		// Ten digits fail the 11-digit phone check on both buttons.
		type(find, R.id.find_phone, "1890000000");
		assertEquals("请输入正确的手机号码", toastOf(find, R.id.find_get_code));
		assertEquals("请输入正确的手机号码", toastOf(find, R.id.btn_find_ok));
		type(find, R.id.find_phone, phone);
		assertEquals("请输入验证码", toastOf(find, R.id.btn_find_ok));
		type(find, R.id.find_edit_code, "1");
		assertEquals("请输入新密码", toastOf(find, R.id.btn_find_ok));
		type(find, R.id.find_new_psw, "new456");
		assertEquals("请确认密码", toastOf(find, R.id.btn_find_ok));
		type(find, R.id.find_confirm_pwd, "new457");
		assertEquals("两次密码输入不一致，请再次确认密码", toastOf(find, R.id.btn_find_ok));
		// None of the failed checks reached the server, so no code was issued.
		assertEquals(null, server.smsCode(phone));

		click(find, R.id.find_get_code);
		waitFor("the code", () -> server.smsCode(phone) != null);
		// Appending a digit makes the code wrong. The confirm field is fixed at the same time, so
		// the code is the only thing left wrong.
		type(find, R.id.find_edit_code, server.smsCode(phone) + "1");
		type(find, R.id.find_confirm_pwd, "new456");
		click(find, R.id.btn_find_ok);
		waitFor("the refusal", () -> "验证码错误".equals(toast()));
		assertFalse(find.isFinishing());
	}
}
