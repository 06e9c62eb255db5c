/*
 * Carries one MessageInfoConstant so the handler can answer with its code; the exception's own
 * message is that constant's message.
 */
package com.sellano.common.exception;

import com.sellano.common.enums.MessageInfoConstant;

public class AppException extends RuntimeException {
	private final MessageInfoConstant info;

	public AppException(MessageInfoConstant info) {
		super(info.getMessage());
		this.info = info;
	}

	public MessageInfoConstant getInfo() {
		return info;
	}
}
