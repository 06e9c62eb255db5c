/*
 * A book row as listed; isEnd 1 marks a finished book and isVip 1 a VIP book, as the search and
 * chapter code read them.
 */
package com.sellano.db.vo;

import java.util.Date;

import lombok.Data;

@Data
public class BookVo {
	private Long id;
	private String name;
	private String coverImg;
	private String bannerImg;
	/** 1 male, 2 female */
	private Integer sex;
	private Long typeId;
	private Long labelId;
	private Long areaId;
	private Integer isEnd;
	private Integer isVip;
	private Date createTime;
}
