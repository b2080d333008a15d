/*
 * Runs one gift of a data packet through the app. One user buys a 10M packet and gives it to a
 * second user, who logs in and receives it from the message list. That user then sees the list
 * empty and 10M counted on the home screen. The test then reopens the receive screen with the same
 * intent and expects the refusal toast, with the screen left open and no new activity started.
 */
package com.drarano.bb.ui;

import android.view.View;
import android.widget.ListView;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 13: messages and receiving. */
public class PullMessageTest extends AppTestBase {

	@Test
	public void receivingAPacketMovesItFromTheMessagesIntoTheStock() throws Exception {
		String from = newPhone("138"), to = newPhone("186");
		register(from, "abc123");
		register(to, "abc123");
		MainActivity giver = login(from, "abc123");
		buy(giver, R.id.meb_move_group, "10M");
		give(giver, "10M", to);

		logout(giver);
		MainActivity main = login(to, "abc123");
		waitFor("the ticker", () -> text(main, R.id.home_info).startsWith("10M"));
		click(main, R.id.tv_message);
		PullMessageActivity msgs = follow(PullMessageActivity.class);
		View root = msgs.getWindow().getDecorView();
		// The row is found by its info text, which names the giver's phone and the 10M.
		pick(msgs, R.id.listView1, R.id.Hb_Info, "收到" + from + "发送给你的10M流量");
		String time = rows(root, R.id.listView1, R.id.Hb_Time).get(0);
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The date column comes from the same row's time: characters 5–6 are the month and 8–9 the
		// day, so a time of the form yyyy-MM-dd HH:mm:ss must show as MM月dd日.
		assertEquals(Arrays.asList(time.substring(5, 7) + "月" + time.substring(8, 10) + "日"), rows(root, R.id.listView1, R.id.Hb_Date));
		HongBaoActivity hb = follow(HongBaoActivity.class);
		assertEquals("移动全网10M", text(hb, R.id.hb_rec_info));
		server.forgetSessions(); // an ended session logs in again and receives
		click(hb, R.id.button1);
		waitFor("receiving", hb::isFinishing);
		HBSucceedActivity ok = follow(HBSucceedActivity.class);
		assertEquals("移动全网10M", text(ok, R.id.hb_rec_info));
		ListView list = (ListView) msgs.findViewById(R.id.listView1);
		// The received packet must drop out of the list, and then the empty-list view must show.
		waitFor("the list without it", () -> list.getCount() == 0 && msgs.findViewById(R.id.no_pull).getVisibility() == View.VISIBLE);
		waitFor("the flow", () -> "10M".equals(text(main, R.id.home_use_flow)));
		click(ok, R.id.hb_back_home);
		assertTrue(ok.isFinishing() && msgs.isFinishing());
		returnResult(main, msgs);
		assertEquals("宝宝，请注意查收最新消息", text(main, R.id.home_info));

		// the packet is no longer waiting: the server's message
		HongBaoActivity again = launch(HongBaoActivity.class, hb.getIntent());
		click(again, R.id.button1);
		waitFor("the refusal", () -> "该红包不存在或已领取".equals(toast()));
		assertFalse(again.isFinishing());
		assertNull(nextStarted());
	}
}
