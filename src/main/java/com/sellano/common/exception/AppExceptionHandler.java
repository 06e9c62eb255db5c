/*
 * Turns any AppException thrown from a controller into the usual JSON reply, with the constant's
 * code and message replacing the success defaults and with no data.
 */
package com.sellano.common.exception;

import com.sellano.common.MessageBuilder;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class AppExceptionHandler {

	@ExceptionHandler(AppException.class)
	public MessageBuilder<Object> handle(AppException e) {
		MessageBuilder<Object> msg = new MessageBuilder<Object>();
		msg.setCode(e.getInfo().getCode());
		msg.setMessage(e.getInfo().getMessage());
		return msg;
	}
}
