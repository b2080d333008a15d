/*
 * Checks the static info screens: about, FAQ, service agreement and the in-development screen. The
 * about screen's links are followed first: the agreement link opens a WebView on a bundled HTML
 * asset, and the phone link starts a call intent. Each screen is then compared with its layout
 * inflated afresh under its title, and its back button must finish it.
 */
package com.drarano.bb.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowView;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the info screens. */
public class InfoScreensTest extends AppTestBase {

	@Test
	public void eachOpensWithItsLayoutAndTitleAndAboutLinksOn() throws Exception {
		AboutActivity about = launch(AboutActivity.class);
		click(about, R.id.about_rule);
		ConfirmAgreementActivity agree = follow(ConfirmAgreementActivity.class);
		WebView web = (WebView) agree.findViewById(R.id.wv_about);
		assertEquals("file:///android_asset/confirmagree.html", shadowOf(web).getLastLoadedUrl());
		// Besides the loaded URL, the asset itself is read to check that it exists and contains
		// the agreement heading.
		try (InputStream in = app.getAssets().open("confirmagree.html")) {
			assertTrue(new String(in.readAllBytes(), "utf-8").contains("服务协议"));
		}
		click(about, R.id.callphone);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// The agreement screen is the one opened from the about link; the FAQ and no screens are
		// launched directly.
		Activity[] screens = {about, launch(FAQActivity.class), agree, launch(NOActivity.class)};
		String[] titles = {"关于贝贝", "常见问题", "服务协议", "开发中.."};
		int[] layouts = {R.layout.activity_about, R.layout.activity_faq, R.layout.confirmagreement, R.layout.activity_no};
		for (int i = 0; i < screens.length; i++) {
			Activity a = screens[i];
			// Inflating the layout anew and setting only the header text gives the expected
			// screen, so equal inner text shows the activity uses that layout and that title.
			View fresh = a.getLayoutInflater().inflate(layouts[i], null);
			((TextView) fresh.findViewById(R.id.header_text)).setText(titles[i]);
			assertEquals(ShadowView.innerText(fresh), ShadowView.innerText(shadowOf(a).getContentView()));
			click(a, R.id.btn_back);
			assertTrue(a.isFinishing());
		}
	}
}
