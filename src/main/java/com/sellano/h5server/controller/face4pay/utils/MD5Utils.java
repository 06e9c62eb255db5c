/*
 * Hands the text to WyPayMd5, which gives the MD5 of its UTF-8 bytes as lowercase hex.
 */
package com.sellano.h5server.controller.face4pay.utils;

import com.sellano.common.utils.WyPayMd5;

public class MD5Utils {

	public static String md5(String text) {
		return WyPayMd5.md5(text);
	}
}
