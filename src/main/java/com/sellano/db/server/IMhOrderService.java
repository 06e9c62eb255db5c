package com.sellano.db.server;

import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.model.PayTypeModel;
import com.sellano.db.model.h5api.BuildOrderResultModel;

public interface IMhOrderService {

	/** A new unpaid order, or null for unknown goods. */
	BuildOrderResultModel buildOrder(Long userId, Long goodsId, PayTypeModel payType);

	/** Marks the order with the status and credits its VIP days once; throws for an unknown order. */
	void notifyOrder(String orderNo, int status);

	Integer changeOrderStatus(String orderNo, int status);

	/** The user of the paid order with that number and pay type, else null. */
	MhUserEntity findBackAccount(String orderNo, Integer payType);
}
