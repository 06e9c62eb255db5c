/*
 * Looks up users, resets a password by SMS code, and grants one VIP day.
 */
package com.sellano.db.server.impl;

import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.mapper.MhUserMapper;
import com.sellano.db.server.IMhUserService;
import com.sellano.redis.utils.CacheUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MhUserServiceImpl implements IMhUserService {
	/** Redis key prefix of the SMS code that the sign-in part sends to a phone. */
	public static final String SMS_CODE_KEY = "sms_code_";

	@Autowired
	private MhUserMapper userMapper;

	@Override
	public MhUserEntity queryByPrimaryKey(Long id) {
		return userMapper.queryByPrimaryKey(id);
	}

	@Override
	public Boolean findbackPhoneCode(String phone, String code, String password) {
		// The password changes only when the code equals the value cached under sms_code_ plus the
		// phone; a missing cache entry fails the check. The result is true only when a row
		// changed.
		return code.equals(CacheUtils.get(SMS_CODE_KEY + phone)) && userMapper.updatePasswordByPhone(phone, password) > 0;
	}

	@Override
	public void getAwardVIPforOneDay(Long userId) {
		// Adds one day on top of an unexpired end time, or one day from now otherwise.
		userMapper.extendVip(userId, 1);
	}
}
