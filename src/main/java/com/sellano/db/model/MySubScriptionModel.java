/*
 * One book row of the subscription and reading lists; the reading fields are null when the user
 * has no record, and only the subscription list fills createTime.
 */
package com.sellano.db.model;

import java.util.Date;

import lombok.Data;

@Data
public class MySubScriptionModel {
	private Long bookId;
	private String name;
	private String coverImg;
	private String bannerImg;
	private Integer isEnd;
	/** the last chapter read, null when unread */
	private Long sectionId;
	private String sectionName;
	private Date readTime;
	private Date createTime;
}
