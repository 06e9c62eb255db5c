package com.sellano.db.server;

import com.sellano.db.entity.MhUserEntity;

public interface IMhUserService {

	MhUserEntity queryByPrimaryKey(Long id);

	/** Sets the password of the phone's user when the code matches the SMS code kept for the phone. */
	Boolean findbackPhoneCode(String phone, String code, String password);

	/** Moves the user's VIP end time one day on, from now when it is empty or past. */
	void getAwardVIPforOneDay(Long userId);
}
