/*
 * Tests the base-data endpoints: four lists served from Redis keys, the newest app version per
 * channel, and the pay type setting.
 */
package com.sellano.h5server.controller;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.sellano.h5server.WebTest;

import org.junit.Test;

public class BaseControllerTest extends WebTest {

	@Test
	public void listsComeFromRedisWithThePrefix() throws Exception {
		// Each pair maps a route to the Redis key it reads. While the key is absent, the data is
		// an empty array, which is what RedisInfoUtils.getJsonInfo gives for a null value.
		String[][] routes = { { "/base/areas", "system_area_key" }, { "/base/label", "system_label_key" },
				{ "/base/booktype", "system_type_key" }, { "/base/banner", "system_banner_key" } };
		for (String[] route : routes) {
			post(route[0], null).andExpect(jsonPath("$.data", hasSize(0)));
			redis.opsForValue().set(route[1], "[{\"id\":7,\"name\":\"" + route[1] + "\"}]");
			// Each response also carries dfsfileaccessprefix, the file base from the test
			// configuration.
			post(route[0], null).andExpect(jsonPath("$.data[0].name").value(route[1]))
					.andExpect(jsonPath("$.dfsfileaccessprefix").value("http://localhost:8888/"));
		}
	}

	@Test
	public void newestVersionPerChannel() throws Exception {
		// Channel h5 has versions 1.0 and 1.1. Only the newest, 1.1, comes back, with its
		// download_url prefixed by the file base. Without a channel, each channel's newest version
		// is listed, 2.0 before 1.1. An unknown channel gives an empty list.
		db.update("INSERT INTO mh_app_version (id, channel, version, download_url) VALUES"
				+ " (1, 'h5', '1.0', 'a.apk'), (2, 'h5', '1.1', 'b.apk'), (3, 'ios', '2.0', 'c.apk')");
		post("/base/getNewVersionInfo", null, "channel", "h5").andExpect(jsonPath("$.data", hasSize(1)))
				.andExpect(jsonPath("$.data[0].version").value("1.1"))
				.andExpect(jsonPath("$.data[0].downloadUrl").value("http://localhost:8888/b.apk"));
		post("/base/getNewVersionInfo", null).andExpect(jsonPath("$.data[*].version", contains("2.0", "1.1")));
		post("/base/getNewVersionInfo", null, "channel", "none").andExpect(jsonPath("$.data", hasSize(0)));
	}

	@Test
	public void payTypeDefaultsToZero() throws Exception {
		// With pay_type_key unset the answer is "0". Once the key is set, its stored value comes
		// back.
		post("/base/getPayType", null).andExpect(jsonPath("$.data").value("0"));
		redis.opsForValue().set("pay_type_key", "2");
		post("/base/getPayType", null).andExpect(jsonPath("$.data").value("2"));
	}
}
