/*
 * Hashes raw bytes with MD5 through commons-codec, giving 32 lowercase hex characters.
 */
package com.sellano.common.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5Util {

	/** MD5 as lowercase hex. */
	public static String getMD5(byte[] bytes) {
		return DigestUtils.md5Hex(bytes);
	}
}
