/*
 * Tests changing the password from the 我 tab. A successful change is proven by logging out and
 * back in with the new password. The form's checks are then walked one by one, ending with the
 * server refusing a wrong old password.
 */
package com.drarano.bb.ui;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 17: change password against the backend stand-in. */
public class ChangePswTest extends AppTestBase {

	private ChangePswActivity open(MainActivity main) throws Exception {
		// relative1 in the 我 tab opens the change-password screen.
		myTab(main).findViewById(R.id.relative1).performClick();
		return follow(ChangePswActivity.class);
	}

	@Test
	public void theNewPasswordLogsIn() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		final ChangePswActivity change = open(main);
		type(change, R.id.oldPwd, "abc123");
		type(change, R.id.newPwd, "new456");
		type(change, R.id.dpwd, "new456");
		click(change, R.id.btn_ok);
		waitFor("the change", change::isFinishing);
		// A fresh login with new456 succeeds only if the server stored the change.
		logout(main);
		login(phone, "new456");
	}

	@Test
	public void checksAndAWrongOldPassword() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		ChangePswActivity change = open(login(phone, "abc123"));
		// Each step fills one more field. The toast names the first field that is empty or
		// mismatched, so the order of the type calls follows the order of the checks.
		assertEquals("请输入原密码", toastOf(change, R.id.btn_ok));
		type(change, R.id.oldPwd, "wrong");
		assertEquals("请输入新密码", toastOf(change, R.id.btn_ok));
		type(change, R.id.newPwd, "new456");
		assertEquals("请再次输入新密码", toastOf(change, R.id.btn_ok));
		type(change, R.id.dpwd, "new457");
		assertEquals("两次密码输入不一致，请再次输入新密码", toastOf(change, R.id.btn_ok));
		type(change, R.id.dpwd, "new456");
		click(change, R.id.btn_ok);
		waitFor("the refusal", () -> "原密码错误".equals(toast()));
		// After a refusal from the server, the screen stays open.
		assertFalse(change.isFinishing());
	}
}
