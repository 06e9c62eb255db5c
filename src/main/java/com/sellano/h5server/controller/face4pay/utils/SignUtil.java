package com.sellano.h5server.controller.face4pay.utils;

import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

	/** The map sorted by key as k=v joined by &amp;, empty values left out. */
	public static String signData(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(map).entrySet()) {
			if (e.getValue() != null && !"".equals(e.getValue().toString())) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return sb.toString();
	}
}
