/*
 * Passes subscription reads and inserts straight to the mapper, and pages the user's subscribed
 * books.
 */
package com.sellano.db.server.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.sellano.db.entity.MhBookSubscriptionEntity;
import com.sellano.db.mapper.MhBookSubscriptionMapper;
import com.sellano.db.model.MySubScriptionModel;
import com.sellano.db.server.IMhBookSubscriptionService;
import com.sellano.db.vo.PageVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MhBookSubscriptionServiceImpl implements IMhBookSubscriptionService {
	@Autowired
	private MhBookSubscriptionMapper subscriptionMapper;

	@Override
	public List<MhBookSubscriptionEntity> queryAll(MhBookSubscriptionEntity entity) {
		return subscriptionMapper.queryAll(entity);
	}

	@Override
	public int insertSelective(MhBookSubscriptionEntity entity) {
		// Returns the inserted row count, which is 1 when the insert succeeds.
		return subscriptionMapper.insertSelective(entity);
	}

	@Override
	public PageInfo<MySubScriptionModel> queryMySubscriptionList(PageVo vo, Long userId, Integer type) {
		// type 1 keeps the books the user has started, 0 the unstarted ones, and null all of them;
		// PageHelper's thread-local state binds the page limit to this single query.
		return PageHelper.startPage(vo.getPage(), vo.getPageSize())
				.doSelectPageInfo(() -> subscriptionMapper.queryMySubscriptionList(userId, type));
	}
}
