package com.drarano.bb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.bb.ui.FirstLoadActivity;
import com.drarano.bb.ui.LoginActivity;
import com.drarano.bb.ui.MainActivity;
import com.drarano.bb.ui.RegActivity;
import com.drarano.bb.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once, points the app at it through its own setting (the launcher
 * applies it) and drives the screens as a user does.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server;
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 9000000));
	protected Application app;

	@Before
	public void pointAtBackend() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
		}
		app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil share = SharedPreferencesUtil.getInstance(app);
		share.setSharedString("Service_IP", "127.0.0.1");
		share.setSharedString("Service_PORT", String.valueOf(server.getPort()));
		Robolectric.buildActivity(FirstLoadActivity.class).create();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		shadowOf(app).clearNextStartedActivities();
	}

	/** A phone number of the carrier's prefix ("138" 移动, "189" 电信, "186" 联通) no test has used. */
	protected static String newPhone(String prefix) {
		return prefix + String.format("%08d", PHONES.incrementAndGet());
	}

	/** Lets the main looper and the app's requests run until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what + ", last toast: " + toast());
	}

	protected static <T extends Activity> T launch(Class<T> clazz) {
		return Robolectric.buildActivity(clazz).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> clazz, Intent intent) {
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	/** The activity the app started last, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Asserts the app started the given activity and starts it as the host would. */
	protected <T extends Activity> T follow(Class<T> clazz) {
		Intent intent = nextStarted();
		assertNotNull("no activity started", intent);
		assertEquals(clazz.getName(), intent.getComponent().getClassName());
		return launch(clazz, intent);
	}

	/** The text of the latest toast, a plain one or the app's own toast layout. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.TextViewInfo)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Pulls the view down with the finger, as a user refreshes it. */
	protected static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 10; y <= 600; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Registers the phone through the register screen with the code the stand-in's SMS gateway sent. */
	protected void register(final String phone, String password) throws Exception {
		final RegActivity reg = launch(RegActivity.class);
		type(reg, R.id.reg_phone, phone);
		click(reg, R.id.reg_send_code);
		waitFor("the verification code", () -> server.smsCode(phone) != null);
		type(reg, R.id.reg_edit_code, server.smsCode(phone));
		type(reg, R.id.reg_psw, password);
		type(reg, R.id.reg_confirm_pwd, password);
		click(reg, R.id.btn_reg_ok);
		waitFor("registration", reg::isFinishing);
	}

	/** Logs in through the login screen and starts the main screen it opens. */
	protected MainActivity login(String phone, String password) throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.user_login_name, phone);
		type(login, R.id.user_login_pass, password);
		click(login, R.id.user_login);
		waitFor("login", login::isFinishing);
		return follow(MainActivity.class);
	}
}
