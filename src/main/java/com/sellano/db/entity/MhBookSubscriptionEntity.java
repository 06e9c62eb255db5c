/*
 * A user's subscription to a book; queryAll also uses it as a filter, where null fields are
 * ignored.
 */
package com.sellano.db.entity;

import java.util.Date;

import lombok.Data;

@Data
public class MhBookSubscriptionEntity {
	private Long id;
	private Long bookId;
	private Long userId;
	private Date createTime;
}
