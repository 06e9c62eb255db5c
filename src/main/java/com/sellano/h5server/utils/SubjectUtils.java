package com.sellano.h5server.utils;

import com.sellano.db.entity.MhUserEntity;

import org.apache.shiro.SecurityUtils;

public class SubjectUtils {

	/** The user whose token the request carries, or null. */
	public static MhUserEntity getLoginUser() {
		return (MhUserEntity) SecurityUtils.getSubject().getPrincipal();
	}

	public static Long getLoginId() {
		MhUserEntity user = getLoginUser();
		return user == null ? null : user.getId();
	}
}
