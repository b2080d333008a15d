/*
 * Checks both tabs of the gifts screen. A giver with nothing sent sees a zero count, a zero total
 * and the empty-state view. After two gifts, the sent tab lists both rows newest first with their
 * count and total, while the receive tab stays empty. The receiver, once it claims one packet,
 * sees one received row and nothing sent. shown waits on whichever tab is checked and returns its
 * view, and gifts reads one text per list row.
 */
package com.drarano.bb.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 18: my gifts, sent and received. */
public class MyGiftTest extends AppTestBase {

	@Test
	public void bothTabsListTheGiftsWithCountAndTotalOrTheirEmptyState() throws Exception {
		String from = newPhone("138"), to = newPhone("186");
		register(from, "abc123");
		register(to, "abc123");
		MainActivity giver = login(from, "abc123");
		click(giver, R.id.btn_home_gift);
		MyGiftActivity gifts = follow(MyGiftActivity.class);
		// A fresh account shows count 0(个) and total 0M with the no_msg view visible.
		View sent = shown(gifts, "0(个)", "0M");
		assertEquals(View.VISIBLE, sent.findViewById(R.id.no_msg).getVisibility());

		buy(giver, R.id.meb_move_group, "10M");
		buy(giver, R.id.meb_move_group, "30M");
		give(giver, "10M", to);
		give(giver, "30M", to);
		// The list is pulled to load the two new gifts: count 2 and total 40M, from 10M plus 30M.
		pullDown(sent.findViewById(R.id.list_gift));
		shown(gifts, "2(个)", "40M");
		assertEquals(Collections.nCopies(2, "赠送给" + to + "红包"), gifts(sent, R.id.gift_receiver_name));
		// The rows come newest first: 30M then 10M.
		assertEquals(Arrays.asList("30M", "10M"), gifts(sent, R.id.gift_receiver_flow));
		assertEquals(View.GONE, sent.findViewById(R.id.no_msg).getVisibility());
		click(gifts, R.id.gift_tab_receive);
		assertEquals(View.VISIBLE, shown(gifts, "0(个)", "0M").findViewById(R.id.no_msg).getVisibility());

		logout(giver);
		MainActivity main = login(to, "abc123");
		click(main, R.id.tv_message);
		PullMessageActivity msgs = follow(PullMessageActivity.class);
		// The receiver claims only the 30M packet, so its receive tab shows 1(个) and 30M while its
		// sent tab stays 0.
		pick(msgs, R.id.listView1, R.id.Hb_Info, "收到" + from + "发送给你的30M流量");
		HongBaoActivity hb = follow(HongBaoActivity.class);
		click(hb, R.id.button1);
		waitFor("receiving", hb::isFinishing);
		click(main, R.id.btn_home_gift);
		MyGiftActivity mine = follow(MyGiftActivity.class);
		shown(mine, "0(个)", "0M");
		click(mine, R.id.gift_tab_receive);
		View received = shown(mine, "1(个)", "30M");
		assertEquals(Arrays.asList("收到来自" + from + "的红包"), gifts(received, R.id.gift_receiver_name));
		assertEquals(View.GONE, received.findViewById(R.id.no_msg).getVisibility());
	}

	/** The texts (view textId) of the gift rows the tab's list shows. */
	private static List<String> gifts(View tab, int textId) {
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row view is built from the adapter with no view to reuse; rows without the
			// given text view are skipped.
			View row = list.getAdapter().getView(i, null, list).findViewById(textId);
			if (row != null) {
				texts.add(((TextView) row).getText().toString());
			}
		}
		return texts;
	}

	/** The view of the tab shown, once it shows the count and the total. */
	private static View shown(MyGiftActivity gifts, String count, String total) throws Exception {
		// The tag follows the checked radio button, so callers pick the tab by clicking before
		// calling.
		String tag = ((RadioButton) gifts.findViewById(R.id.gift_tab_present)).isChecked() ? "present" : "receive";
		waitFor(tag + " " + count, () -> {
			View v = gifts.getSupportFragmentManager().findFragmentByTag(tag).getView();
			return v != null && count.equals(((TextView) v.findViewById(R.id.gift_flow_index)).getText().toString())
					&& total.equals(((TextView) v.findViewById(R.id.gift_all_flow)).getText().toString());
		});
		// The view is looked up again after the wait, since it could still be null when the wait
		// began.
		return gifts.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}
}
