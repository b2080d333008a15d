/*
 * Exercises two backend calls no screen makes, plus the reply callback. The first test registers a
 * 移动 user and buys a 10M packet. It lists the packet through user200091, charges it twice with
 * cz300041Handler while counting charge broadcasts, and then queries the version through
 * user300021. The second test feeds replies straight into MyRequestCallBack.
 */
package com.drarano.bb.handler;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;
import com.drarano.bb.bean.UserHongBaoDto;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.MyHttpCilentImpl;
import com.drarano.bb.http.MyRequestCallBack;
import com.drarano.bb.response.User300021Response;
import com.drarano.bb.response.UserHongBaoInfoResponse;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.Utils;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the calls no screen makes. */
public class CallsTest extends AppTestBase {
	/**
	 * Action of the broadcast a successful self-charge sends; charged() counts intents with this
	 * action.
	 */
	private static final String CHARGED = "drarano.bb.broadcast.hongbaoZCBroadcast";

	@Test
	public void selfChargeBroadcastsOrShowsTheRefusalAndTheVersionArrives() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		buy(login(phone, "abc123"), R.id.meb_move_group, "10M");

		final List<UserHongBaoDto> hb = new ArrayList<UserHongBaoDto>();
		// The DES key the app keeps in its preferences, so this body is encrypted the same way as
		// the app's own requests.
		String key = SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_DES_KEY");
		new MyHttpCilentImpl(app).user200091(Utils.Encrypt("{\"code\":\"200091\",\"isp\":\"0\",\"state\":\"2\"}", key),
				new AdapterCallBack() {
					@Override
					public void onSuccess(Object o) {
						hb.addAll(((UserHongBaoInfoResponse) o).getHb());
					}
				});
		// Callbacks run on the main looper, so waitFor must idle it. Exactly one packet, the 10M
		// just bought, is expected.
		waitFor("the packet", () -> hb.size() == 1);

		SendRequst.cz300041Handler(hb.get(0).getCode(), "1", app);
		waitFor("the charge", () -> charged() == 1);
		// Charging the same code again must show the refusal toast and must not send a second
		// broadcast, so the count stays at 1.
		SendRequst.cz300041Handler(hb.get(0).getCode(), "1", app);
		waitFor("the refusal", () -> "该流量包不存在或已使用".equals(toast()));
		assertEquals(1, charged());

		final User300021Response[] version = new User300021Response[1];
		// The body is passed as plain JSON, not through Utils.Encrypt as in the user200091 call.
		new MyHttpCilentImpl(app).user300021("{\"code\":\"300021\"}", new AdapterCallBack() {
			@Override
			public void onSuccess(Object o) {
				version[0] = (User300021Response) o;
			}
		});
		waitFor("the version", () -> version[0] != null);
		assertEquals("1.0", version[0].getAppv());
		assertEquals("1", version[0].getAppvn());
		assertEquals("当前已是最新版本", version[0].getRemark());
	}

	/** The reply callback under every call: an unreadable reply is a failure; without a class the reply is handed on. */
	@Test
	public void anUnreadableReplyFailsAndTheCallbackWithoutAClassHandsTheReplyOn() {
		final List<Object> got = new ArrayList<Object>();
		AdapterCallBack callBack = new AdapterCallBack() {
			@Override
			public void onSuccess(Object o) {
				got.add(o);
			}

			@Override
			public void onFailure(Object o) {
				got.add("onFailure " + o);
			}
		};
		// The raw Class cast matches the constructor's generic parameter. An HTML body cannot be
		// parsed into User300021Response, so onFailure receives the parse error message.
		new MyRequestCallBack<String>(app, false, callBack, (Class) User300021Response.class)
				.onSuccess(new ResponseInfo<String>("<html>502</html>"));
		// Without a reply class, the raw "ok" string goes to onSuccess unchanged.
		new MyRequestCallBack<String>(app, callBack).onSuccess(new ResponseInfo<String>("ok"));
		assertEquals(Arrays.asList("onFailure 数据解析错误，请重试！", "ok"), got);
	}

	private long charged() {
		// Counts every broadcast the application has sent with the charge action during this test.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> CHARGED.equals(i.getAction())).count();
	}
}
