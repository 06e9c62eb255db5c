/*
 * Holds one JSON reply: a new instance starts with code "200" and message "ok", the setters
 * replace these parts, and toJSONString serializes it through fastjson using the getters. By
 * fastjson's default, a data or prefix left null is left out of the text.
 */
package com.sellano.common;

import com.alibaba.fastjson.JSON;

/**
 * The answer of every JSON endpoint: code, message, data and the file access prefix.
 */
public class MessageBuilder<T> {
	private String code = "200";
	private String message = "ok";
	private T data;
	private String dfsfileaccessprefix;

	/**
	 * Returns a success reply with no data, typed Object so that any data can be set on it later.
	 */
	public static MessageBuilder<Object> okMessage() {
		return new MessageBuilder<Object>();
	}

	public String toJSONString() {
		return JSON.toJSONString(this);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getDfsfileaccessprefix() {
		return dfsfileaccessprefix;
	}

	public void setDfsfileaccessprefix(String dfsfileaccessprefix) {
		this.dfsfileaccessprefix = dfsfileaccessprefix;
	}
}
