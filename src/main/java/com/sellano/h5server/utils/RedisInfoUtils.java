package com.sellano.h5server.utils;

import com.sellano.redis.utils.CacheUtils;

import net.sf.json.JSONArray;

import org.springframework.stereotype.Component;

@Component
public class RedisInfoUtils {

	/** The JSON array stored under the key; an absent key gives an empty array. */
	public JSONArray getJsonInfo(String key) {
		Object value = CacheUtils.get(key);
		return value == null ? new JSONArray() : JSONArray.fromObject(value);
	}
}
