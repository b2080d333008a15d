package com.drarano.bb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.List;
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
	/**
	 * Seeded from the clock modulo 9000000 so numbers differ between runs. Fits the 8 digits
	 * newPhone pads to.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 9000000));
	protected Application app;

	@Before
	public void pointAtBackend() throws Exception {
		// One server for the whole JVM, on a free port (0), shared by every test.
		if (server == null) {
			server = BackendServer.start(0);
		}
		app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil share = SharedPreferencesUtil.getInstance(app);
		share.setSharedString("Service_IP", "127.0.0.1");
		share.setSharedString("Service_PORT", String.valueOf(server.getPort()));
		// The launcher is only created, not set up, so that it applies the address without going
		// further.
		Robolectric.buildActivity(FirstLoadActivity.class).create();
		// 1.5 s of looper time lets the launcher's delayed work run. Its started activity is then
		// dropped so follow sees only what the test starts.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		shadowOf(app).clearNextStartedActivities();
	}

	/** A phone number of the carrier's prefix ("138" 移动, "189" 电信, "186" 联通) no test has used. */
	protected static String newPhone(String prefix) {
		// e.g. prefix 138 and counter 42 give 13800000042, eleven digits.
		return prefix + String.format("%08d", PHONES.incrementAndGet());
	}

	/** Lets the main looper and the app's requests run until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Up to 10 s of real time, advancing the looper 20 ms a round. The real sleep gives the
		// app's background requests to the server time to finish.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// The last toast usually tells why the app stopped short.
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
		// Compared by class name, since the intent holds only the component name.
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
			// A toast with its own view is read as the app's layout, through TextViewInfo.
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
		// All events share one timestamp. Twenty moves 30 px apart, from y 10 to 590, then the
		// finger lifts at 600.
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
		// Registration counts as done once the register screen finishes.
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

	/** The texts (view textId) of the rows the list or grid shows, as its adapter draws them (rows without it left out). */
	protected static List<String> rows(View root, int list, int textId) {
		AdapterView<?> view = (AdapterView<?>) root.findViewById(list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) {
			// Every row is drawn fresh by the adapter, so rows off screen are counted too.
			TextView text = (TextView) view.getAdapter().getView(i, null, view).findViewById(textId);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** Taps the row of the list or grid that shows the text, once it shows it. */
	protected static void pick(Activity activity, int list, int textId, final String text) throws Exception {
		View root = activity.getWindow().getDecorView();
		waitFor(text, () -> rows(root, list, textId).contains(text));
		AdapterView<?> view = (AdapterView<?>) root.findViewById(list);
		// No bound is needed on i: the wait above ensures a row shows the text.
		for (int i = 0; ; i++) {
			View row = view.getAdapter().getView(i, null, view);
			TextView shown = (TextView) row.findViewById(textId);
			if (shown != null && text.equals(shown.getText().toString())) {
				// The position is passed as the row id as well.
				view.performItemClick(row, i, i);
				return;
			}
		}
	}

	/** Buys the packet of the carrier tab and volume ("10M") in the Mengbi shop tab. */
	protected static void buy(MainActivity main, int carrier, String volume) throws Exception {
		// The balance ends in 个 once the home tab has loaded it. Waiting keeps the tab switch from
		// racing that request.
		waitFor("the Mengbi", () -> text(main, R.id.home_use_mcoin).endsWith("个"));
		click(main, R.id.main_tab_service);
		waitFor("the shop's products", () -> main.findViewById(carrier) != null
				&& !rows(main.getWindow().getDecorView(), R.id.meb_gridView, R.id.btn_gv).isEmpty());
		click(main, carrier);
		pick(main, R.id.meb_gridView, R.id.btn_gv, volume);
		// Resetting first stops an earlier 购买成功 toast from satisfying the wait.
		ShadowToast.reset();
		click(main, R.id.meb_buynow);
		waitFor("the purchase", () -> "购买成功".equals(toast()));
	}

	/** Gives the 移动 packet of the volume ("10M") through the home's 流量赠送 to the receiver's phone. */
	protected void give(MainActivity main, String volume, String receiver) throws Exception {
		click(main, R.id.main_tab_home);
		click(main, R.id.btn_home_present);
		com.drarano.bb.ui.FlowStockActivity stock = follow(com.drarano.bb.ui.FlowStockActivity.class);
		pick(stock, R.id.flow_gridView, R.id.btn_gv, volume);
		click(stock, R.id.flow_btn);
		com.drarano.bb.ui.TrafficAddActivity add = follow(com.drarano.bb.ui.TrafficAddActivity.class);
		type(add, R.id.give_input, receiver);
		click(add, R.id.give_btn);
		waitFor("the gift", add::isFinishing);
	}

	/** Logs out through 我 → 退出 → 确定 (as a user does before another logs in) and follows to the login screen. */
	protected void logout(MainActivity main) throws Exception {
		myTab(main).findViewById(R.id.button).performClick();
		// Confirms the logout dialog the 退出 button opens.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		follow(LoginActivity.class);
	}

	/** Hands the result the finished activity set back to the activity that started it, as the host does. */
	protected static void returnResult(Activity caller, Activity done) {
		// Robolectric does not pass results between activities by itself.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Clicks the view and gives the toast the click showed, or null. */
	protected static String toastOf(Activity activity, int id) {
		// After the reset, a null answer means the click showed no toast.
		ShadowToast.reset();
		click(activity, id);
		return toast();
	}

	/** Opens the tab 我 and gives the view of its fragment. */
	protected static View myTab(MainActivity main) throws Exception {
		click(main, R.id.main_tab_my);
		// The fragment tagged tab2 may exist before its view does, so both are awaited.
		waitFor("the tab 我", () -> main.getSupportFragmentManager().findFragmentByTag("tab2") != null
				&& main.getSupportFragmentManager().findFragmentByTag("tab2").getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
	}
}
