package com.sellano.db.model;

import lombok.Data;

@Data
public class PayTypeModel {
	/** the gateway's code of this pay type */
	private String code;
	/** 1 Alipay, 2 WeChat */
	private Integer type;
}
