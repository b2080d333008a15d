/*
 * Tests the flow stock screen. The first test buys three 移动 packets and one 联通 packet. It checks
 * that each carrier tab lists only its own packets, ordered by volume and with totals, and that an
 * empty tab shows the no-packet image. The second test opens the stock from each home button. It
 * checks that acting with no packet chosen asks for one and starts nothing.
 */
package com.drarano.bb.ui;

import android.view.View;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 9: the flow stock lists the packets of the chosen carrier. */
public class FlowStockTest extends AppTestBase {

	@Test
	public void listsTheChosenCarriersPacketsByVolumeWithTheFigures() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		// The packets are bought as 70M, 10M, 30M, so the expected 10M, 30M, 70M list shows the
		// screen sorts by volume, not by purchase order.
		buy(main, R.id.meb_move_group, "70M");
		buy(main, R.id.meb_move_group, "10M");
		buy(main, R.id.meb_move_group, "30M");
		buy(main, R.id.meb_unicom_group, "20M");
		click(main, R.id.main_tab_home);
		click(main, R.id.btn_home_exchange);
		final FlowStockActivity stock = follow(FlowStockActivity.class);
		waitFor("the 移动 packets", () -> Arrays.asList("10M", "30M", "70M").equals(rows(stock)));
		// 10 + 30 + 70 = 130M remains for 移动; the 20M 联通 packet is not counted and nothing has
		// been used.
		waitFor("the figures", () -> "130M".equals(text(stock, R.id.flow_surplus_one)));
		assertEquals("0M", text(stock, R.id.flow_used));

		click(stock, R.id.meb_unicom_group);
		assertEquals(Arrays.asList("20M"), rows(stock));
		click(stock, R.id.meb_telecom_group);
		// No 电信 packet was bought, so the tab is empty.
		assertEquals(0, rows(stock).size());
		assertEquals(View.VISIBLE, stock.findViewById(R.id.flow_no_img).getVisibility());
	}

	@Test
	public void actingWithNoPacketChosenAsksForOne() throws Exception {
		String phone = newPhone("186");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		buy(main, R.id.meb_unicom_group, "20M");
		click(main, R.id.main_tab_home);
		// Exchange, present and pay all open the same stock screen, which applies the same rule to
		// each.
		for (int button : new int[] { R.id.btn_home_exchange, R.id.btn_home_present, R.id.btn_home_pay }) {
			click(main, button);
			FlowStockActivity stock = follow(FlowStockActivity.class);
			ShadowToast.reset();
			click(stock, R.id.flow_btn);
			assertEquals("请选择流量包", toast());
			// a packet chosen on one carrier's tab is dropped when the tab changes
			click(stock, R.id.meb_unicom_group);
			pick(stock, R.id.flow_gridView, R.id.btn_gv, "20M");
			click(stock, R.id.meb_move_group);
			click(stock, R.id.meb_unicom_group);
			ShadowToast.reset();
			click(stock, R.id.flow_btn);
			assertEquals("请选择流量包", toast());
			// A refused action starts no activity.
			assertNull(nextStarted());
		}
	}

	/**
	 * Returns the cell texts of the stock grid.
	 */
	private static List<String> rows(FlowStockActivity stock) {
		return rows(stock.getWindow().getDecorView(), R.id.flow_gridView, R.id.btn_gv);
	}
}
