package com.sellano.common.utils;

import java.nio.charset.StandardCharsets;

public class WyPayMd5 {

	/** MD5 of the UTF-8 text as lowercase hex. */
	public static String md5(String text) {
		return MD5Util.getMD5(text.getBytes(StandardCharsets.UTF_8));
	}
}
