/*
 * One chapter row; content stays null when the row is loaded through querySections.
 */
package com.sellano.db.entity;

import lombok.Data;

@Data
public class MhBookSectionEntity {
	private Long id;
	private Long bookId;
	private String name;
	private Integer orderNum;
	private String content;
}
