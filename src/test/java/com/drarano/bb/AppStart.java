/*
 * Robolectric harness that starts the app at its launcher screen against a backend given by system
 * properties, then prints where the app ends up. It seeds the shared preferences before launch. It
 * then keeps advancing the main looper and starts each activity the current one starts. It stops
 * once no activity has been started for 20 rounds and prints the last screen's visible texts.
 */
package com.drarano.bb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.bb.ui.FirstLoadActivity;
import com.drarano.bb.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: `mvn -B -q test -Dtest=AppStart -Dservice.ip=127.0.0.1 -Dservice.port=8080`
 * (add -Dintro.seen=true for a later run). Starts the launcher activity, lets the app's time pass,
 * starts each activity the app starts and prints the screen it reaches.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		SharedPreferencesUtil share = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		if (System.getProperty("service.ip") != null) {
			// The address is written only when service.ip is given; otherwise the stored one is
			// kept. service.port is stored exactly as passed.
			share.setSharedString("Service_IP", System.getProperty("service.ip"));
			share.setSharedString("Service_PORT", System.getProperty("service.port"));
		}
		// When intro.seen is unset or false, this stores true, so the first-launch flag is on
		// unless the run asks for a later launch.
		share.setSharedBoolean("FIRST_PAGE_TAG", !Boolean.getBoolean("intro.seen"));
		Activity activity = Robolectric.buildActivity(FirstLoadActivity.class).setup().get();
		for (Intent next = null; ; next = null) {
			// Each round sleeps 100 ms of real time for background requests and advances the
			// looper 500 ms of virtual time for timers. After 20 empty rounds the loop gives up.
			for (int i = 0; i < 20 && next == null; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			// The next activity is built with the started intent, so it receives that intent's
			// extras.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("屏幕: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone view is skipped along with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
