package com.sellano.db.model.h5api;

import lombok.Data;

@Data
public class BuildOrderResultModel {
	private String orderNo;
	/** decimal string of the order's price */
	private String money;
}
