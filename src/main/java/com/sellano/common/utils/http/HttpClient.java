/*
 * Sends a form-encoded POST built from a map and returns the reply body as text.
 */
package com.sellano.common.utils.http;

import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class HttpClient {

	/** Posts the map as a form and returns the answer's body. */
	public static String post(String url, Map<String, Object> params) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Each value is turned into text by String.valueOf, so a null value is sent as the
			// word null.
			form.add(e.getKey(), String.valueOf(e.getValue()));
		}
		// A new RestTemplate is made on each call; its default converters send a MultiValueMap of
		// strings as application/x-www-form-urlencoded.
		return new RestTemplate().postForObject(url, form, String.class);
	}
}
