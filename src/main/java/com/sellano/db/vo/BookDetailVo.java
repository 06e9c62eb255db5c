package com.sellano.db.vo;

import com.sellano.db.entity.MhBookSectionEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class BookDetailVo extends BookVo {
	/** the chapters, without their content */
	private List<MhBookSectionEntity> list;
	/** whether the token's user subscribed to the book */
	private Boolean subscription;
	private String shareUrl;
}
