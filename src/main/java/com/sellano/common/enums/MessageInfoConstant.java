/*
 * Pairs each reply case with the code string and message that a reply carries; AppException holds
 * one of these, and AppExceptionHandler copies both into the reply.
 */
package com.sellano.common.enums;

public enum MessageInfoConstant {
	/**
	 * 500 is the general failure; the other cases are numbered from 1001 upward.
	 */
	COMMON_ERROR_CODE("500", "操作失败"),
	PRRAMS_IS_NULL("1001", "参数不能为空"),
	TWO_PASSWORDS_DID_NOT_MATCH("1002", "两次输入的密码不一致"),
	USER_IS_NO_LOGIN("1003", "用户未登录"),
	USER_IS_NULL("1004", "用户不存在"),
	ACCOUNT_IS_LOCKED("1005", "账户已被锁定"),
	USER_IS_NOT_VIP("1006", "VIP章节，请先开通VIP");

	private final String code;
	private final String message;

	MessageInfoConstant(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
