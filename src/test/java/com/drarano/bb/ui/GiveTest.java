/*
 * Drives gifting end to end through the UI. In the first test a giver buys a 30M packet, opens the
 * stock in give mode and sends the packet to a second registered number, and the receiver claims
 * it from the messages list. The second test checks that an empty or unregistered receiver is
 * refused and that the packet stays in the stock. The helpers openGive, packets and gift click
 * through a logged-in MainActivity, so they only work after login. They use the inherited steps
 * (click, follow, pick, waitFor) like the tests themselves.
 */
package com.drarano.bb.ui;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 11: giving a packet of the stock to another phone. */
public class GiveTest extends AppTestBase {

	@Test
	public void theReceiverGetsThePacket() throws Exception {
		String to = newPhone("186"), from = newPhone("138");
		register(to, "abc123");
		register(from, "abc123");
		MainActivity giver = login(from, "abc123");
		buy(giver, R.id.meb_move_group, "30M");
		final FlowStockActivity stock = openGive(giver);
		final TrafficAddActivity give = follow(TrafficAddActivity.class);
		assertEquals("30M", text(give, R.id.give_flow));
		type(give, R.id.give_input, to);
		click(give, R.id.give_btn);
		// The give screen finishes only once the gift goes through, so the toast is read after
		// that point.
		waitFor("the gift", give::isFinishing);
		assertEquals("转赠成功！", toast());
		// Hands the finished give screen's result back to the stock screen; the next wait then
		// expects the grid to list no packets.
		returnResult(stock, give);
		waitFor("the stock without it", () -> packets(stock).isEmpty());
		gift(giver, "赠送给" + to + "红包", false);

		// The receiver logs in on the same app after the giver, and the packet shows up as a
		// message row naming the giver and the 30M amount.
		MainActivity receiver = login(to, "abc123");
		click(receiver, R.id.tv_message);
		PullMessageActivity messages = follow(PullMessageActivity.class);
		pick(messages, R.id.listView1, R.id.Hb_Info, "收到" + from + "发送给你的30M流量");
		HongBaoActivity packet = follow(HongBaoActivity.class);
		click(packet, R.id.button1);
		waitFor("receiving", packet::isFinishing);
		gift(receiver, "收到来自" + from + "的红包", true);
	}

	@Test
	public void anEmptyOrUnknownReceiverGetsTheServersMessageAndThePacketStays() throws Exception {
		String from = newPhone("138");
		register(from, "abc123");
		MainActivity giver = login(from, "abc123");
		buy(giver, R.id.meb_move_group, "30M");
		openGive(giver);
		TrafficAddActivity give = follow(TrafficAddActivity.class);
		click(give, R.id.give_btn);
		waitFor("the refusal", () -> "请输入对方手机号".equals(toast()));
		// Sessions are dropped between the two attempts, so the second give also covers a login
		// made again in the middle of the flow.
		server.forgetSessions(); // an ended session logs in again and goes on
		type(give, R.id.give_input, newPhone("138"));
		click(give, R.id.give_btn);
		waitFor("the refusal", () -> "对方手机号尚未注册".equals(toast()));
		// After a refusal the give screen stays open, and reopening the stock still lists exactly
		// one packet, 30M.
		assertFalse(give.isFinishing());
		final FlowStockActivity stock = openGive(giver);
		waitFor("the packet", () -> Arrays.asList("30M").equals(packets(stock)));
	}

	/** Opens the stock for giving, chooses the 30M packet and acts. */
	private FlowStockActivity openGive(MainActivity main) throws Exception {
		// Selecting the home tab first makes the present button reachable whatever tab was showing
		// before.
		click(main, R.id.main_tab_home);
		click(main, R.id.btn_home_present);
		FlowStockActivity stock = follow(FlowStockActivity.class);
		pick(stock, R.id.flow_gridView, R.id.btn_gv, "30M");
		// Clearing earlier toasts means toast() afterwards only sees toasts raised by the give
		// flow.
		ShadowToast.reset();
		click(stock, R.id.flow_btn);
		return stock;
	}

	private static List<String> packets(FlowStockActivity stock) {
		// Reads the text of every btn_gv cell in the stock grid, giving an empty list or a list
		// such as ["30M"].
		return rows(stock.getWindow().getDecorView(), R.id.flow_gridView, R.id.btn_gv);
	}

	/** Waits for the gift row in my gifts, sent or received. */
	private void gift(MainActivity main, String row, boolean received) throws Exception {
		click(main, R.id.btn_home_gift);
		final MyGiftActivity gifts = follow(MyGiftActivity.class);
		// The gifts screen opens on the sent tab, so only the received case switches tabs.
		if (received) {
			click(gifts, R.id.gift_tab_receive);
		}
		waitFor(row, () -> {
			// The tab fragment is found by its tag "receive" or "present"; its view can still be
			// null, so the lambda returns false and waitFor tries again.
			android.view.View tab = gifts.getSupportFragmentManager().findFragmentByTag(received ? "receive" : "present").getView();
			return tab != null && rows(tab, android.R.id.list, R.id.gift_receiver_name).contains(row);
		});
	}
}
