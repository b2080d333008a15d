/*
 * Checks the Mengbi shop tab: the product grid for each carrier tab and the price of a choice. It
 * also checks a purchase that takes 10 of the starting 100 Mengbi and then shows up in the telecom
 * stock, and the exchange note dialog. A second test checks that buying needs a chosen packet and
 * that a choice is dropped when the carrier tab changes. It also checks that a packet dearer than
 * the balance is refused without changing the balance.
 */
package com.drarano.bb.ui;

import android.app.Dialog;
import android.view.View;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 14: the Mengbi shop. */
public class ServiceFragmentTest extends AppTestBase {

	@Test
	public void listsTheCarriersProductsAndABuyAddsThePacketToTheStock() throws Exception {
		String phone = newPhone("189");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		waitFor("the Mengbi", () -> "100个".equals(text(main, R.id.home_use_mcoin)));
		click(main, R.id.main_tab_service);
		// The first list is waited for before any carrier tab is clicked, and the grid itself may
		// not exist yet, hence the null check.
		waitFor("the 移动 products", () -> main.findViewById(R.id.meb_gridView) != null
				&& Arrays.asList("10M", "30M", "70M", "150M", "500M").equals(products(main)));
		assertEquals("100个", text(main, R.id.meb_surplus_count));
		click(main, R.id.meb_unicom_group);
		assertEquals(Arrays.asList("20M", "50M", "100M", "200M", "500M"), products(main));
		click(main, R.id.meb_telecom_group);
		assertEquals(Arrays.asList("10M", "30M", "50M", "100M", "500M"), products(main));
		pick(main, R.id.meb_gridView, R.id.btn_gv, "100M");
		assertEquals("10梦币", text(main, R.id.meb_price));
		click(main, R.id.meb_buynow);
		// 100 minus 10 for the 100M packet priced at 10梦币 gives the 90个 waited for.
		waitFor("the purchase", () -> "购买成功".equals(toast()) && "90个".equals(text(main, R.id.meb_surplus_count)));

		click(main, R.id.meb_exchang_note);
		Dialog note = ShadowDialog.getLatestDialog();
		assertTrue(note.isShowing());
		note.findViewById(R.id.sure).performClick();
		assertFalse(note.isShowing());

		click(main, R.id.main_tab_home);
		click(main, R.id.btn_home_exchange);
		FlowStockActivity stock = follow(FlowStockActivity.class);
		click(stock, R.id.meb_telecom_group);
		pick(stock, R.id.flow_gridView, R.id.btn_gv, "100M");
	}

	@Test
	public void buyingNeedsAChoiceAndEnoughMengbi() throws Exception {
		String phone = newPhone("186");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		waitFor("the Mengbi", () -> "100个".equals(text(main, R.id.home_use_mcoin)));
		click(main, R.id.main_tab_service);
		waitFor("the products", () -> main.findViewById(R.id.meb_gridView) != null && products(main).size() > 0);
		click(main, R.id.meb_unicom_group);
		click(main, R.id.meb_buynow);
		assertEquals("请选择流量包", toast());
		pick(main, R.id.meb_gridView, R.id.btn_gv, "200M");
		click(main, R.id.meb_move_group);
		// The same toast text was already shown, so the recorded toasts are cleared; otherwise the
		// earlier toast would pass the next assertion.
		ShadowToast.reset();
		click(main, R.id.meb_buynow);
		assertEquals("请选择流量包", toast());
		for (int i = 0; i < 3; i++) {
			buy(main, R.id.meb_unicom_group, "500M");
		}
		// Three 500M unicom purchases take the balance from 100 to 10, so each cost 30.
		waitFor("the Mengbi", () -> "10个".equals(text(main, R.id.home_use_mcoin)));
		assertEquals("10个", text(main, R.id.meb_surplus_count));
		click(main, R.id.meb_move_group);
		pick(main, R.id.meb_gridView, R.id.btn_gv, "150M");
		click(main, R.id.meb_buynow);
		assertEquals("当前梦币余额不足", toast());
		assertEquals("10个", text(main, R.id.meb_surplus_count));
	}

	private static List<String> products(MainActivity main) {
		return rows(main.getWindow().getDecorView(), R.id.meb_gridView, R.id.btn_gv);
	}
}
