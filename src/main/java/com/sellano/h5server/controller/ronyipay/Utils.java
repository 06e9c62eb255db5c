package com.sellano.h5server.controller.ronyipay;

import com.sellano.common.utils.WyPayMd5;
import com.sellano.h5server.controller.face4pay.utils.SignUtil;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class Utils {

	/** MD5 of the sorted k=v pairs followed by &amp;key=appkey. */
	public static String getSign(Map<String, Object> map, String key) {
		return WyPayMd5.md5(SignUtil.signData(map) + "&key=" + key);
	}

	/** Posts the JSON text and returns the answer's body. */
	public static String sendPostJson(String url, String json) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
		return new RestTemplate().postForObject(url, new HttpEntity<String>(json, headers), String.class);
	}
}
