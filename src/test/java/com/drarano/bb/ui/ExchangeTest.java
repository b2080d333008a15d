/*
 * Follows a full exchange. It buys 70M and 10M 移动 packets, opens the stock from home, picks 10M
 * and checks the exchange screen's figures. It then exchanges after the server has dropped all
 * sessions and checks the stock, the remaining flow and the Mengbi balance.
 */
package com.drarano.bb.ui;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 10: exchanging a packet of the stock for Mengbi. */
public class ExchangeTest extends AppTestBase {

	@Test
	public void exchangeTurnsThePacketIntoMengbi() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		final MainActivity main = login(phone, "abc123");
		buy(main, R.id.meb_move_group, "70M");
		buy(main, R.id.meb_move_group, "10M");
		click(main, R.id.main_tab_home);
		// After the two purchases the balance is expected to be 87, and the exchange screen
		// repeats it.
		waitFor("the balances", () -> "87个".equals(text(main, R.id.home_use_mcoin)));
		click(main, R.id.btn_home_exchange);
		final FlowStockActivity stock = follow(FlowStockActivity.class);
		pick(stock, R.id.flow_gridView, R.id.btn_gv, "10M");
		click(stock, R.id.flow_btn);
		final ExchangeActivity exchange = follow(ExchangeActivity.class);
		assertEquals("10M", text(exchange, R.id.exchange_flow));
		assertEquals("10M流量包=3梦币", text(exchange, R.id.textView5));
		assertEquals("折扣:80%", text(exchange, R.id.textView6));
		// 10M is worth 3 Mengbi at 80%, and 3 × 0.8 = 2.4.
		assertEquals("2.4个", text(exchange, R.id.exchange_meb));
		assertEquals("87", text(exchange, R.id.textView4));
		// The total stock is 70M + 10M = 80M.
		assertEquals("80M", text(exchange, R.id.textView2));

		// With every session dropped, the exchange call meets an ended session and must still
		// complete.
		server.forgetSessions(); // an ended session logs in again and goes on
		click(exchange, R.id.btn_dh);
		waitFor("the exchange", exchange::isFinishing);
		assertEquals("兑换成功", toast());
		// Handing the result back is what makes the stock screen reload without the exchanged
		// packet.
		returnResult(stock, exchange);
		waitFor("the stock without it", () -> rows(stock.getWindow().getDecorView(), R.id.flow_gridView, R.id.btn_gv).size() == 1);
		waitFor("the remaining flow", () -> "70M".equals(text(stock, R.id.flow_surplus_one)));
		// The new balance is 87 + 2.4 = 89.4.
		waitFor("the Mengbi", () -> "89.4个".equals(text(main, R.id.home_use_mcoin)));
	}
}
