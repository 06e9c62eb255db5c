package com.sellano.h5server;

import static org.junit.Assert.assertEquals;

import com.sellano.common.utils.WyPayMd5;

import java.util.Arrays;

import org.junit.Before;

/** Goods 1 of 30 days at 9.90 and the unpaid order N1 of user 1 for it. */
public abstract class PayTest extends WebTest {

	@Before
	public void order() {
		db.update("INSERT INTO mh_goods (id, name, price, days) VALUES (1, 'month', 9.90, 30)");
		db.update("INSERT INTO mh_order (order_no, user_id, goods_id, money, pay_type, status) VALUES ('N1', 1, 1, 9.90, 2, 0)");
	}

	/** The name, value pairs followed by sign: the MD5 of k=v&amp;... with the key part appended. */
	protected static String[] signed(String keyPart, String... pairs) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			text.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(pairs[i + 1]);
		}
		String[] all = Arrays.copyOf(pairs, pairs.length + 2);
		all[pairs.length] = "sign";
		all[pairs.length + 1] = WyPayMd5.md5(text + keyPart);
		return all;
	}

	/** The signed pairs with a sign that does not match. */
	protected static String[] forged(String[] signedPairs) {
		signedPairs[signedPairs.length - 1] = "forged";
		return signedPairs;
	}

	/** The newest order's number, after checking its money, pay type and that it is unpaid. */
	protected String newOrder(int payType) {
		assertEquals("9.90 " + payType + " 0", db.queryForObject(
				"SELECT CONCAT_WS(' ', money, pay_type, status) FROM mh_order WHERE order_no <> 'N1'", String.class));
		return db.queryForObject("SELECT order_no FROM mh_order WHERE order_no <> 'N1'", String.class);
	}

	/** Asserts order N1's status and user 1's whole VIP days ahead. */
	protected void assertPaid(int status, long vipDays) {
		assertEquals(status, (int) db.queryForObject("SELECT status FROM mh_order WHERE order_no = 'N1'", Integer.class));
		assertEquals(vipDays, vipDaysAhead());
	}
}
