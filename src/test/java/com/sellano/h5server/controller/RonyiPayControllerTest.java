/*
 * Tests a gateway that runs in the default profile but talks JSON. toWxPay redirects to the
 * gateway's page, while callbackwx and notifywx read the notice from a JSON body and answer
 * "success" only for a matching sign.
 */
package com.sellano.h5server.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import com.sellano.h5server.PayTest;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

public class RonyiPayControllerTest extends PayTest {

	/**
	 * The sign covers out_trade_no, total_fee and trade_no, in that order, with this gateway's key
	 * part appended.
	 */
	private static String[] notice() {
		return signed("&key=ronyipaykey", "out_trade_no", "N1", "total_fee", "9.90", "trade_no", "T1");
	}

	/**
	 * pairs must come as name, value pairs, the layout signed and forged produce. Every value goes
	 * into the JSON as a string.
	 */
	private ResultActions postJson(String url, String[] pairs) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			json.put(pairs[i], pairs[i + 1]);
		}
		return mvc.perform(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(json.toJSONString()));
	}

	@Test
	public void payRedirectsToTheGatewayPage() throws Exception {
		String location = post("/pay/wy/toWxPay", null, "goodsId", "1", "uid", "1").andReturn().getResponse().getRedirectedUrl();
		// Unlike the profile that percent-encodes the page URL, here & and = appear as they are.
		assertEquals("http://localhost:8090/page?order=" + newOrder(2) + "&amount=9.90", location);
		post("/pay/wy/toWxPay", null, "goodsId", "1", "uid", "99").andExpect(jsonPath("$.code").value("1004"));
		post("/pay/wy/toWxPay", null, "goodsId", "1", "uid", "2").andExpect(jsonPath("$.code").value("1005"));
	}

	@Test
	public void callbackChecksTheSign() throws Exception {
		postJson("/pay/wy/callbackwx", notice()).andExpect(content().string("success"));
		// A forged sign gets an empty body.
		postJson("/pay/wy/callbackwx", forged(notice())).andExpect(content().string(""));
	}

	@Test
	public void notifyPaysWithAGoodSign() throws Exception {
		// A forged notice leaves N1 unpaid. The signed one answers "success", pays N1 and adds 30
		// days.
		postJson("/pay/wy/notifywx", forged(notice())).andExpect(content().string(""));
		assertPaid(0, 0);
		postJson("/pay/wy/notifywx", notice()).andExpect(content().string("success"));
		assertPaid(1, 30);
	}
}
