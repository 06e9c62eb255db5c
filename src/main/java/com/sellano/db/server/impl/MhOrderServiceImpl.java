/*
 * Creates orders and settles them when a payment notice arrives. buildOrder inserts an order and
 * then reads it back to get its price; notifyOrder changes the status and credits VIP days within
 * one transaction.
 */
package com.sellano.db.server.impl;

import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.mapper.MhOrderMapper;
import com.sellano.db.model.PayTypeModel;
import com.sellano.db.model.h5api.BuildOrderResultModel;
import com.sellano.db.server.IMhOrderService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MhOrderServiceImpl implements IMhOrderService {
	@Autowired
	private MhOrderMapper orderMapper;

	@Override
	public BuildOrderResultModel buildOrder(Long userId, Long goodsId, PayTypeModel payType) {
		// The 32 hex digits of a random UUID, with the dashes removed, serve as the order number.
		String orderNo = UUID.randomUUID().toString().replace("-", "");
		// Zero rows inserted means the goods id matched nothing; the read-back gives the price
		// that the database copied from the goods.
		return orderMapper.insertOrder(orderNo, userId, goodsId, payType.getType()) > 0 ? orderMapper.queryResult(orderNo) : null;
	}

	@Override
	@Transactional
	public void notifyOrder(String orderNo, int status) {
		// updateStatus changes a row only when the status differs, so a repeated notice with the
		// same status credits no extra days. An order already at that status falls through to the
		// existence check and returns without error.
		if (orderMapper.updateStatus(orderNo, status) > 0) {
			orderMapper.extendVip(orderNo);
		} else if (orderMapper.queryStatus(orderNo) == null) {
			throw new IllegalArgumentException("unknown order " + orderNo);
		}
	}

	@Override
	public Integer changeOrderStatus(String orderNo, int status) {
		return orderMapper.updateStatus(orderNo, status);
	}

	@Override
	public MhUserEntity findBackAccount(String orderNo, Integer payType) {
		return orderMapper.queryPaidUser(orderNo, payType);
	}
}
