/*
 * Tests book listing, search, detail, subscription, sharing and chapter reading against three
 * books. Books 1 and 2 have sex 1. Book 3 has sex 2 and is VIP. The books differ in end state and
 * create_time, so each ordering can be told apart. Sections 11 and 12 belong to book 1 and section
 * 31 to book 3. Users 3 and 4 are added next to WebTest's two users.
 */
package com.sellano.h5server.controller;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.sellano.h5server.WebTest;

import org.junit.Before;
import org.junit.Test;

public class BookControllerTest extends WebTest {

	@Before
	public void books() {
		db.update("INSERT INTO mh_book (id, name, sex, type_id, is_end, is_vip, create_time) VALUES"
				+ " (1, 'sea king', 1, 5, 0, 0, '2026-01-01'), (2, 'sky king', 1, 6, 1, 0, '2026-03-01'),"
				+ " (3, 'rose', 2, 5, 1, 1, '2026-02-01')");
		db.update("INSERT INTO mh_book_section (id, book_id, name, order_num, content) VALUES"
				+ " (11, 1, 'a', 1, 'free'), (12, 1, 'b', 2, 'free2'), (31, 3, 'v', 1, 'paid')");
		db.update("INSERT INTO mh_user (id, token, status) VALUES (3, 'tok3', 1), (4, 'tok4', 1)");
	}

	private void read(long userId, long bookId, String when) {
		// when is pasted into the SQL text so callers can pass expressions such as NOW() -
		// INTERVAL 30 DAY. User and book ids are bound as parameters.
		db.update("INSERT INTO mh_book_readed_record (user_id, book_id, update_time) VALUES (?, ?, " + when + ")", userId,
				bookId);
	}

	@Test
	public void hotCountsAllReadsAndTopOnlyThisWeek() throws Exception {
		// Book 1 gets two reads from 30 days ago and book 2 one read now. Hot counts every read,
		// so book 1 (2 reads) leads book 2 (1 read). Top counts only this week's reads, so book 2
		// leads and book 1 follows.
		read(1, 1, "NOW() - INTERVAL 30 DAY");
		read(3, 1, "NOW() - INTERVAL 30 DAY");
		read(1, 2, "NOW()");
		post("/book/hot", null, "sex", "1").andExpect(jsonPath("$.data.list[*].id", contains(1, 2)));
		// Without sex, all three books count. Page 2 with pageSize 2 holds only the third, book 3,
		// which has no reads.
		post("/book/hot", null).andExpect(jsonPath("$.data.total").value(3));
		post("/book/top", null, "sex", "1").andExpect(jsonPath("$.data.list[*].id", contains(2, 1)));
		post("/book/hot", null, "page", "2", "pageSize", "2").andExpect(jsonPath("$.data.list[*].id", contains(3)));
	}

	@Test
	public void guessKeepsToTheSex() throws Exception {
		// The test does not fix the order of guess results, so it checks only that books 1 and 2
		// are the ones returned.
		post("/book/guess", null, "sex", "1").andExpect(jsonPath("$.data.list[*].id", containsInAnyOrder(1, 2)));
	}

	@Test
	public void subscriptionTopMostSubscribedFirst() throws Exception {
		// Book 3 has two subscribers and book 2 has one. Book 1 has none and is still listed,
		// last.
		db.update("INSERT INTO mh_book_subscription (book_id, user_id) VALUES (3, 1), (3, 2), (2, 1)");
		post("/book/subscription/top", null).andExpect(jsonPath("$.data.list[*].id", contains(3, 2, 1)));
	}

	@Test
	public void searchFilters() throws Exception {
		// Type 1 lists all books by create_time, newest first: 2, 3, 1. Type 2 keeps the
		// unfinished book 1. Type 3 keeps the finished books 2 and 3. Type 4 keeps the VIP book 3.
		// Typeid and isend filter together, and a keyword matches part of a name.
		post("/book/search", null, "type", "1").andExpect(jsonPath("$.data.list[*].id", contains(2, 3, 1)));
		post("/book/search", null, "type", "2").andExpect(jsonPath("$.data.list[*].id", contains(1)));
		post("/book/search", null, "type", "3").andExpect(jsonPath("$.data.list[*].id", contains(2, 3)));
		post("/book/search", null, "type", "4").andExpect(jsonPath("$.data.list[*].id", contains(3)));
		post("/book/search", null, "typeid", "5", "isend", "1").andExpect(jsonPath("$.data.list[*].id", contains(3)));
		post("/book/search", null, "keyword", "king").andExpect(jsonPath("$.data.list[*].id", contains(1, 2)));
		// A keyword made of quotes and OR text finds no book; the expected total is 0.
		post("/book/search", null, "keyword", "%' OR '1'='1").andExpect(jsonPath("$.data.total").value(0));
	}

	@Test
	public void detailSortsChaptersAndTellsSubscription() throws Exception {
		db.update("INSERT INTO mh_book_subscription (book_id, user_id) VALUES (1, 1)");
		// DESC lists chapters 12 then 11. subscription is true because user 1 subscribed to book
		// 1. shareUrl carries the user id as u and the book id as bid.
		post("/book/detail", "tok1", "id", "1", "sort", "DESC").andExpect(jsonPath("$.data.name").value("sea king"))
				.andExpect(jsonPath("$.data.list[*].id", contains(12, 11))).andExpect(jsonPath("$.data.subscription").value(true))
				.andExpect(jsonPath("$.data.shareUrl").value("http://localhost:8080/book/share?u=1&bid=1"));
		// The malformed sort value gives the same ascending order as ASC. Without a token,
		// subscription is false.
		post("/book/detail", null, "id", "1", "sort", "ASC; DROP TABLE mh_book").andExpect(jsonPath("$.data.list[*].id", contains(11, 12)))
				.andExpect(jsonPath("$.data.subscription").value(false));
		// User 3 has no subscription to book 1, so subscription is false.
		post("/book/detail", "tok3", "id", "1", "sort", "ASC").andExpect(jsonPath("$.data.subscription").value(false));
	}

	@Test
	public void subscribeOnceAndOnlyWithToken() throws Exception {
		// A missing token and an unknown token both get 1003. A second subscription by user 1
		// still answers 200 but adds no row, so the count stays 1.
		post("/book/subscription", null, "bookid", "1").andExpect(jsonPath("$.code").value("1003"));
		post("/book/subscription", "bad", "bookid", "1").andExpect(jsonPath("$.code").value("1003"));
		post("/book/subscription", "tok1", "bookid", "1").andExpect(jsonPath("$.code").value("200"));
		post("/book/subscription", "tok1", "bookid", "1").andExpect(jsonPath("$.code").value("200"));
		assertEquals(1, (int) db.queryForObject("SELECT COUNT(*) FROM mh_book_subscription WHERE user_id = 1", Integer.class));
	}

	@Test
	public void shareRecordsAndRedirects() throws Exception {
		// The share is recorded for user 1 and book 2, then the response redirects to the share
		// page with the book id and channel h5.
		post("/book/share", null, "u", "1", "bid", "2").andExpect(redirectedUrl("http://localhost:8080/share.html?id=2&channel=h5"));
		assertEquals(1, (int) db.queryForObject("SELECT COUNT(*) FROM mh_book_share WHERE user_id = 1 AND book_id = 2", Integer.class));
	}

	@Test
	public void vipChapterOnlyForVip() throws Exception {
		// The free chapter is readable without a token. VIP chapter 31 without a token gives 1006.
		post("/booksection/read", null, "sectionid", "11").andExpect(jsonPath("$.data").value("free"));
		post("/booksection/read", null, "sectionid", "31").andExpect(jsonPath("$.code").value("1006"));
		// An end time one minute in the past counts as expired, and one a day ahead counts as VIP.
		// So only user 3 gets the content, and the read is recorded as section 31.
		db.update("UPDATE mh_user SET vip_end_time = NOW() - INTERVAL 1 MINUTE WHERE id = 1");
		db.update("UPDATE mh_user SET vip_end_time = NOW() + INTERVAL 1 DAY WHERE id = 3");
		post("/booksection/read", "tok1", "sectionid", "31").andExpect(jsonPath("$.code").value("1006"));
		post("/booksection/read", "tok3", "sectionid", "31").andExpect(jsonPath("$.data").value("paid"));
		assertEquals(31L, (long) db.queryForObject("SELECT section_id FROM mh_book_readed_record WHERE user_id = 3", Long.class));
	}

	@Test
	public void mySubscriptionsByReadState() throws Exception {
		// User 1 subscribed to books 1, 3 and 2 in that create_time order, and the list shows
		// newest first: 2, 3, 1. After the read of section 12 (book 1), type 1 lists read books
		// with their section name and type 0 lists unread books. User 3's row for book 1 never
		// shows up in user 1's lists.
		db.update("INSERT INTO mh_book_subscription (book_id, user_id, create_time) VALUES"
				+ " (1, 1, '2026-01-01'), (2, 1, '2026-01-03'), (3, 1, '2026-01-02'), (1, 3, '2026-01-01')");
		post("/booksection/read", "tok1", "sectionid", "12");
		post("/subscription/mySubscriptions", "tok1").andExpect(jsonPath("$.data.list[*].bookId", contains(2, 3, 1)));
		post("/subscription/mySubscriptions", "tok1", "type", "1").andExpect(jsonPath("$.data.list[*].sectionName", contains("b")));
		post("/subscription/mySubscriptions", "tok1", "type", "0").andExpect(jsonPath("$.data.list[*].bookId", contains(2, 3)));
	}
}
