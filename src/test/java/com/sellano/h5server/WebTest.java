/*
 * Base for the server's web tests. Every subclass shares one Spring Boot context and gets MockMvc,
 * a JdbcTemplate and a StringRedisTemplate from it. Before each test, clean deletes every row of
 * every table, flushes the current Redis database and inserts two users. Subclasses then add their
 * own rows in their own @Before methods, drive controllers through post, and read the results back
 * through db or redis.
 */
package com.sellano.h5server;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** Runs the server on the test database: each test starts with empty tables and Redis. */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public abstract class WebTest {
	@Autowired
	protected MockMvc mvc;
	@Autowired
	protected JdbcTemplate db;
	@Autowired
	protected StringRedisTemplate redis;

	@Before
	public void clean() {
		// The table names come from the database itself, so every table is emptied. Rows are
		// deleted and the tables are kept.
		for (String table : db.queryForList("SHOW TABLES", String.class)) {
			db.update("DELETE FROM " + table);
		}
		// flushDb runs on the raw connection and clears only the database this template is
		// connected to. The callback's null result is ignored.
		redis.execute((RedisCallback<Object>) connection -> {
			connection.flushDb();
			return null;
		});
		// User 1 (tok1, status 1) and user 2 (tok2, status 0) are the fixtures most tests rely on.
		// The pay tests expect a different error code for each of them.
		db.update("INSERT INTO mh_user (id, username, password, phone, token, status) VALUES"
				+ " (1, 'ann', 'old', '13800000001', 'tok1', 1), (2, 'bob', 'pw2', '13800000002', 'tok2', 0)");
	}

	/** Whole days from now to user 1's VIP end time. */
	protected long vipDaysAhead() {
		// Minutes are divided by 1440 and rounded, so a few seconds between the write and this
		// query still leave 30 days as 30. A null end time gives 0.
		return db.queryForObject("SELECT IFNULL(ROUND(TIMESTAMPDIFF(MINUTE, NOW(), vip_end_time) / 1440), 0)"
				+ " FROM mh_user WHERE id = 1", Long.class);
	}

	/** A POST with name, value pairs as parameters, and the token when given. */
	protected ResultActions post(String url, String token, String... params) throws Exception {
		MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post(url);
		if (token != null) {
			request.header("token", token);
		}
		// params must come as name, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request);
	}
}
