/*
 * Formats a date in the default time zone, building a new formatter on each call because
 * SimpleDateFormat is not thread-safe.
 */
package com.sellano.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** yyyy-MM-dd HH:mm:ss */
	public static String dateFormat1(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
