/*
 * Tests the account endpoints: password reset by SMS code, the one-day VIP award, account lookup
 * by a paid order, and the list of books a user has read. Each test adds rows or Redis keys on top
 * of WebTest's two users, then checks JSON codes or the database.
 */
package com.sellano.h5server.controller;

import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.sellano.h5server.WebTest;

import org.junit.Test;

public class AccountControllerTest extends WebTest {

	private String password() {
		return db.queryForObject("SELECT password FROM mh_user WHERE id = 1", String.class);
	}

	@Test
	public void resetPasswordByPhoneCode() throws Exception {
		// The code is stored under sms_code_ followed by the phone number, which is where the
		// reset endpoint finds it.
		redis.opsForValue().set("sms_code_13800000001", "4321");
		// A wrong code gives 500. A mismatched confirmation gives 1002 and leaves the password as
		// "old". An unknown phone gives 500. Only the final call, where everything matches, sets
		// "new".
		post("/account/findback/phonecode", null, "phone", "13800000001", "code", "1234", "password", "new",
				"agpassword", "new").andExpect(jsonPath("$.code").value("500"));
		post("/account/findback/phonecode", null, "phone", "13800000001", "code", "4321", "password", "new",
				"agpassword", "other").andExpect(jsonPath("$.code").value("1002"));
		assertEquals("old", password());
		post("/account/findback/phonecode", null, "phone", "13800000009", "code", "4321", "password", "new",
				"agpassword", "new").andExpect(jsonPath("$.code").value("500"));
		post("/account/findback/phonecode", null, "phone", "13800000001", "code", "4321", "password", "new",
				"agpassword", "new").andExpect(jsonPath("$.code").value("200"));
		assertEquals("new", password());
	}

	@Test
	public void awardAddsOneDayFromNowOrFromTheEnd() throws Exception {
		// The end time lies five days in the past, so the award counts from now and gives 1 day
		// ahead. The second award extends from the new end time, giving 2.
		db.update("UPDATE mh_user SET vip_end_time = NOW() - INTERVAL 5 DAY");
		post("/account/getAwardVIPforOneDay", "tok1").andExpect(jsonPath("$.code").value("200"));
		assertEquals(1, vipDaysAhead());
		post("/account/getAwardVIPforOneDay", "tok1");
		assertEquals(2, vipDaysAhead());
	}

	@Test
	public void findBackByPaidOrder() throws Exception {
		// P1 is paid and U1 is unpaid, and both have pay type 1. The credentials come back only
		// when the order number and pay type match and the order is paid.
		db.update("INSERT INTO mh_order (order_no, user_id, pay_type, status) VALUES ('P1', 1, 1, 1), ('U1', 1, 1, 0)");
		post("/account/findback/orderno", null, "orderno", "P1", "paytype", "1")
				.andExpect(jsonPath("$.data.username").value("ann")).andExpect(jsonPath("$.data.password").value("old"));
		post("/account/findback/orderno", null, "orderno", "P1", "paytype", "2").andExpect(jsonPath("$.data").doesNotExist());
		post("/account/findback/orderno", null, "orderno", "U1", "paytype", "1").andExpect(jsonPath("$.data").doesNotExist());
	}

	@Test
	public void myReadBooksLatestFirst() throws Exception {
		db.update("INSERT INTO mh_book (id, name) VALUES (1, 'one'), (2, 'two')");
		db.update("INSERT INTO mh_book_section (id, book_id, name, content) VALUES (1, 1, 's1', 'c1'), (2, 2, 's2', 'c2'),"
				+ " (3, 1, 's3', 'c3')");
		// Sections 1, 2 and 3 record reads of book 1, then book 2, then book 1 again. The list
		// keeps one entry per book with its latest section, newest first, so it shows s3 then s2.
		for (String section : new String[] { "1", "2", "3" }) {
			post("/booksection/read", "tok1", "sectionid", section);
		}
		post("/account/getMyReadBookList", "tok1").andExpect(jsonPath("$.data.list[*].sectionName", contains("s3", "s2")));
		// User 2 read nothing, so the total is 0.
		post("/account/getMyReadBookList", "tok2").andExpect(jsonPath("$.data.total").value(0));
	}
}
