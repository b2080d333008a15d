/*
 * Buys 10M and 30M packets of the meb_move_group carrier and 20M of the unicom group for a 138
 * number, charges the 10M packet to the own phone and checks the stock and used figures. A unicom
 * packet is then refused for a carrier mismatch and stays in the stock.
 */
package com.drarano.bb.ui;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 12: charging a packet of the stock onto the own phone. */
public class SelfChargeTest extends AppTestBase {

	@Test
	public void aPacketOfTheOwnCarrierIsChargedAndAnotherRefused() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		buy(main, R.id.meb_move_group, "10M");
		buy(main, R.id.meb_move_group, "30M");
		buy(main, R.id.meb_unicom_group, "20M");
		click(main, R.id.main_tab_home);
		click(main, R.id.btn_home_pay);
		final FlowStockActivity stock = follow(FlowStockActivity.class);
		// 10M + 30M + 20M makes 60M surplus before the charge; after it 50M remains and 10M shows
		// as used.
		waitFor("the figures", () -> "60M".equals(text(stock, R.id.flow_surplus_one)));
		pick(stock, R.id.flow_gridView, R.id.btn_gv, "10M");
		click(stock, R.id.flow_btn);
		waitFor("the charge", () -> "流量红包提交成功".equals(toast()));
		waitFor("the stock without it", () -> Arrays.asList("30M").equals(packets(stock)));
		waitFor("the figures with it", () -> "10M".equals(text(stock, R.id.flow_used)));
		assertEquals("50M", text(stock, R.id.flow_surplus_one));

		click(stock, R.id.meb_unicom_group);
		pick(stock, R.id.flow_gridView, R.id.btn_gv, "20M");
		// Clears Robolectric's recorded toasts so the wait below can only be met by a toast from
		// the next click.
		ShadowToast.reset();
		server.forgetSessions(); // an ended session logs in again and goes on
		click(stock, R.id.flow_btn);
		waitFor("the refusal", () -> "该流量包与您的手机运营商不符".equals(toast()));
		assertEquals(Arrays.asList("20M"), packets(stock));
		assertEquals("10M", text(stock, R.id.flow_used));
	}

	private static List<String> packets(FlowStockActivity stock) {
		return rows(stock.getWindow().getDecorView(), R.id.flow_gridView, R.id.btn_gv);
	}
}
