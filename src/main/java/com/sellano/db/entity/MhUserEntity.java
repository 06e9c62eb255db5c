/*
 * A user row: token identifies the user on each request, and a vipEndTime later than now makes the
 * user a VIP.
 */
package com.sellano.db.entity;

import java.util.Date;

import lombok.Data;

@Data
public class MhUserEntity {
	private Long id;
	private String username;
	private String password;
	private String phone;
	private String token;
	/** 0 locked, 1 normal */
	private Integer status;
	private Date vipEndTime;
}
