/*
 * Paging input that defaults to the first page of ten rows.
 */
package com.sellano.db.vo;

import lombok.Data;

@Data
public class PageVo {
	private Integer page = 1;
	private Integer pageSize = 10;
}
