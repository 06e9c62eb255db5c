package com.sellano.redis.utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Static access to the values kept in Redis.
 */
@Component
public class CacheUtils {
	private static StringRedisTemplate redis;

	@Autowired
	public CacheUtils(StringRedisTemplate template) {
		redis = template;
	}

	/** The key's value, or null. */
	public static Object get(String key) {
		return redis.opsForValue().get(key);
	}
}
