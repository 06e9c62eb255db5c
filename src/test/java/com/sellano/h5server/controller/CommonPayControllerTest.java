/*
 * Tests the default profile's pay flow with PayTest's goods 1 and order N1. toAliPay renders an
 * HTML form that posts to the gateway and puts the new order number in a field. The callback
 * reports in isOk whether the sign matched. The notify marks N1 paid and grants 30 VIP days.
 */
package com.sellano.h5server.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.sellano.h5server.PayTest;

import org.junit.Test;

public class CommonPayControllerTest extends PayTest {
	/**
	 * Key part appended to the signed text; it matches the test configuration for this gateway.
	 */
	private static final String KEY = "&key=commonpaykey";

	/**
	 * These are this gateway's notice fields, signed in this order. returncode "00" is the value
	 * the tests pay with.
	 */
	private static String[] notice(String orderNo, String returncode) {
		return signed(KEY, "amount", "9.90", "datetime", "20261217", "memberid", "10001", "orderid", orderNo, "returncode",
				returncode, "transaction_id", "T1");
	}

	@Test
	public void payPageIsASignedForm() throws Exception {
		// The form must post to the gateway URL and must contain the new order's number as a field
		// value. Then unknown goods 9 gives the error view, missing user 99 gives 1004, and user
		// 2, with status 0, gives 1005.
		String page = post("/pay/wy/toAliPay", null, "goodsId", "1", "uid", "1").andExpect(view().name("baolipay/pay"))
				.andExpect(content().string(containsString("action=\"http://localhost:8090/commonpay\"")))
				.andExpect(model().attribute("pay_bankcode", "903")).andReturn().getResponse().getContentAsString();
		assertTrue(page.contains("value=\"" + newOrder(1) + "\""));
		post("/pay/wy/toAliPay", null, "goodsId", "9", "uid", "1").andExpect(view().name("baolipay/error"));
		post("/pay/wy/toAliPay", null, "goodsId", "1", "uid", "99").andExpect(jsonPath("$.code").value("1004"));
		post("/pay/wy/toAliPay", null, "goodsId", "1", "uid", "2").andExpect(jsonPath("$.code").value("1005"));
	}

	@Test
	public void callbackChecksTheSign() throws Exception {
		// A matching sign gives isOk "OK" and a forged sign gives "false".
		post("/pay/wy/callback", null, notice("N1", "00")).andExpect(model().attribute("isOk", "OK"));
		post("/pay/wy/callback", null, forged(notice("N1", "00"))).andExpect(model().attribute("isOk", "false"));
	}

	@Test
	public void notifyPaysOnceWithAGoodSign() throws Exception {
		// A forged sign leaves N1 unpaid with 0 VIP days. A good sign pays N1 and gives 30 days.
		// Repeating the same notice still answers OK and keeps 30 days, so the days are not added
		// twice. Unknown order N9 gets a different failure text.
		post("/pay/wy/notify", null, forged(notice("N1", "00"))).andExpect(content().string("验签失败"));
		assertPaid(0, 0);
		post("/pay/wy/notify", null, notice("N1", "00")).andExpect(content().string("OK"));
		assertPaid(1, 30);
		post("/pay/wy/notify", null, notice("N1", "00")).andExpect(content().string("OK"));
		assertPaid(1, 30);
		post("/pay/wy/notify", null, notice("N9", "00")).andExpect(content().string("支付失败"));
	}
}
