/*
 * Runs the PayTest flow under another Spring profile. Here toWxPay redirects to the gateway's
 * page, and the callbackbak and notifybak routes check the sign with this gateway's key part.
 */
package com.sellano.h5server.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.sellano.h5server.PayTest;

import org.junit.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Because the active profile differs, this class runs in its own application context, apart from
 * the default-profile tests.
 */
@SpringBootTest(properties = "spring.profiles.active=face4pay")
public class Face4PayControllerTest extends PayTest {

	private static String[] notice(String payStatus) {
		// The sign covers merId, merOrderNo, orderAmt and payStatus, in that order. payStatus "2"
		// is the value these tests pay with.
		return signed("&key=face4paykey", "merId", "10002", "merOrderNo", "N1", "orderAmt", "9.90", "payStatus", payStatus);
	}

	@Test
	public void payRedirectsToTheGatewayPage() throws Exception {
		String location = post("/pay/wy/toWxPay", null, "goodsId", "1", "uid", "1").andReturn().getResponse().getRedirectedUrl();
		// The gateway's page URL comes back with its query percent-encoded (%26 for &, %3D for =),
		// so the amount stays inside the order parameter. newOrder also asserts pay type 2.
		assertEquals("http://localhost:8090/page?order=" + newOrder(2) + "%26amount%3D9.90", location);
		// Under this profile, unknown goods give JSON code 500 instead of an error view.
		post("/pay/wy/toWxPay", null, "goodsId", "9", "uid", "1").andExpect(jsonPath("$.code").value("500"));
		post("/pay/wy/toWxPay", null, "goodsId", "1", "uid", "99").andExpect(jsonPath("$.code").value("1004"));
		post("/pay/wy/toWxPay", null, "goodsId", "1", "uid", "2").andExpect(jsonPath("$.code").value("1005"));
	}

	@Test
	public void callbackChecksTheSign() throws Exception {
		post("/pay/wy/callbackbak", null, notice("2")).andExpect(model().attribute("isOk", "OK"));
		// A failed sign gives an empty isOk here, not "false".
		post("/pay/wy/callbackbak", null, forged(notice("2"))).andExpect(model().attribute("isOk", ""));
	}

	@Test
	public void notifyPaysWithAGoodSign() throws Exception {
		// A forged sign gets an empty body and leaves N1 unpaid. A good sign answers OK, pays N1
		// and adds 30 days.
		post("/pay/wy/notifybak", null, forged(notice("2"))).andExpect(content().string(""));
		assertPaid(0, 0);
		post("/pay/wy/notifybak", null, notice("2")).andExpect(content().string("OK"));
		assertPaid(1, 30);
	}
}
