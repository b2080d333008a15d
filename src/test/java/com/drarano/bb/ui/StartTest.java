/*
 * Covers the splash, intro and server-setting screens, with the intro-seen flag and the server
 * address kept in SharedPreferencesUtil. The splash waits about 1.5 s, then opens the intro on a
 * first run and login once the flag is false. The intro's button on its last page clears the flag.
 * The server screen, opened by a long click on login, checks its fields, saves the address and
 * rebuilds the Constant URLs from it.
 */
package com.drarano.bb.ui;

import android.support.v4.view.ViewPager;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 (splash), 2 (intro) and 3 (server setting). */
public class StartTest extends AppTestBase {

	@Test
	public void splashAppliesTheSavedAddressAndOpensTheIntroOnTheFirstRun() {
		String base = "http://127.0.0.1:" + server.getPort();
		assertEquals(base + "/psflowservice/", Constant.HTTPCLIENT_URL);
		assertEquals(base + "/psflowservice/Upload", Constant.File_SERVICE_URL);
		FirstLoadActivity splash = Robolectric.buildActivity(FirstLoadActivity.class).setup().get();
		// Nothing has started after 1400 ms but the intro has after 1500 ms, so the splash delay
		// falls between the two.
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		assertNull(nextStarted());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		follow(WhatsnewActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashOpensLoginOnceTheIntroWasSeen() {
		SharedPreferencesUtil.getInstance(app).setSharedBoolean("FIRST_PAGE_TAG", false);
		Robolectric.buildActivity(FirstLoadActivity.class).setup();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		follow(LoginActivity.class);
	}

	@Test
	public void introButtonOnTheFourthPageMarksItSeenAndOpensLogin() {
		WhatsnewActivity intro = launch(WhatsnewActivity.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps straight to the fourth page (index 3) without animation; idling the looper lets
		// the page change settle before the button is clicked.
		pager.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		click(intro, R.id.btn_in);
		assertFalse(SharedPreferencesUtil.getInstance(app).getSharedBoolean("FIRST_PAGE_TAG"));
		follow(LoginActivity.class);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void serverSettingShowsSavesAndAppliesTheAddress() {
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.button_setip).performLongClick();
		SetIpActivity setIp = follow(SetIpActivity.class);
		assertEquals("127.0.0.1", text(setIp, R.id.edit_ip));
		assertEquals(String.valueOf(server.getPort()), text(setIp, R.id.edit_port));

		// An empty port alone is enough to refuse the save and keep the screen open.
		type(setIp, R.id.edit_port, "");
		click(setIp, R.id.btn_ok);
		assertEquals("请填写IP地址和端口！", toast());
		assertFalse(setIp.isFinishing());

		type(setIp, R.id.edit_ip, "localhost");
		type(setIp, R.id.edit_port, "9090");
		click(setIp, R.id.btn_ok);
		assertEquals("服务器IP端口保存成功。", toast());
		assertTrue(setIp.isFinishing());
		assertEquals("http://localhost:9090/psflowservice/", Constant.HTTPCLIENT_URL);
		assertEquals("http://localhost:9090/psflowservice/Upload", Constant.File_SERVICE_URL);
		assertEquals("localhost", SharedPreferencesUtil.getInstance(app).getSharedString("Service_IP"));
		assertEquals("9090", SharedPreferencesUtil.getInstance(app).getSharedString("Service_PORT"));
	}
}
