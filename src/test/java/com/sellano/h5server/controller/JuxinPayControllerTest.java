/*
 * Tests the pay flow under another Spring profile. toWxPay renders this gateway's form, whose
 * model holds a sign the test recomputes field by field. The callback and notify routes accept a
 * notice only when its sign matches.
 */
package com.sellano.h5server.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.sellano.common.utils.WyPayMd5;
import com.sellano.h5server.PayTest;

import org.junit.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Because the active profile differs, this class gets its own application context.
 */
@SpringBootTest(properties = "spring.profiles.active=juxinpay")
public class JuxinPayControllerTest extends PayTest {

	private static String[] notice(String status) {
		// Unlike the other gateways, the key part has no key= name. Status "1" is the value these
		// tests pay with.
		return signed("&juxinpaykey", "customerid", "10003", "status", status, "sdpayno", "T1", "sdorderno", "N1",
				"total_fee", "9.90", "paytype", "weixin");
	}

	@Test
	public void payPageIsASignedForm() throws Exception {
		// The form must carry version 1.0, and the model must hold paytype weixin and total_fee
		// 9.90.
		MvcResult page = post("/pay/wy/toWxPay", null, "goodsId", "1", "uid", "1").andExpect(view().name("juxinpay/pay"))
				.andExpect(content().string(containsString("name=\"version\" value=\"1.0\"")))
				.andExpect(model().attribute("paytype", "weixin")).andExpect(model().attribute("total_fee", "9.90")).andReturn();
		String orderNo = newOrder(2);
		// The expected sign is the MD5 of version, customerid, total_fee, sdorderno, notifyurl and
		// returnurl joined with &, followed by the key part. For example, with order X the hashed
		// text begins version=1.0&customerid=10003&total_fee=9.90&sdorderno=X.
		assertEquals(WyPayMd5.md5("version=1.0&customerid=10003&total_fee=9.90&sdorderno=" + orderNo
				+ "&notifyurl=http://localhost:8080/pay/wy/notify&returnurl=http://localhost:8080/pay/wy/callback&juxinpaykey"),
				page.getModelAndView().getModel().get("sign"));
		// toAliPay shares the checks: unknown goods give this profile's error view, then 1004 for
		// a missing user and 1005 for user 2.
		post("/pay/wy/toAliPay", null, "goodsId", "9", "uid", "1").andExpect(view().name("juxinpay/error"));
		post("/pay/wy/toAliPay", null, "goodsId", "1", "uid", "99").andExpect(jsonPath("$.code").value("1004"));
		post("/pay/wy/toAliPay", null, "goodsId", "1", "uid", "2").andExpect(jsonPath("$.code").value("1005"));
	}

	@Test
	public void callbackChecksTheSign() throws Exception {
		// isOk is the string "true" or "false" here.
		post("/pay/wy/callback", null, notice("1")).andExpect(model().attribute("isOk", "true"));
		post("/pay/wy/callback", null, forged(notice("1"))).andExpect(model().attribute("isOk", "false"));
	}

	@Test
	public void notifyPaysWithAGoodSign() throws Exception {
		// A forged sign gets the failure text and leaves N1 unpaid. A good sign answers OK and
		// adds 30 days.
		post("/pay/wy/notify", null, forged(notice("1"))).andExpect(content().string("验签失败"));
		assertPaid(0, 0);
		post("/pay/wy/notify", null, notice("1")).andExpect(content().string("OK"));
		assertPaid(1, 30);
	}
}
