/*
 * Looks up and adds subscriptions, and pages a user's subscribed books, with type narrowing them
 * to read or unread ones.
 */
package com.sellano.db.server;

import com.github.pagehelper.PageInfo;
import com.sellano.db.entity.MhBookSubscriptionEntity;
import com.sellano.db.model.MySubScriptionModel;
import com.sellano.db.vo.PageVo;

import java.util.List;

public interface IMhBookSubscriptionService {

	List<MhBookSubscriptionEntity> queryAll(MhBookSubscriptionEntity entity);

	int insertSelective(MhBookSubscriptionEntity entity);

	PageInfo<MySubScriptionModel> queryMySubscriptionList(PageVo vo, Long userId, Integer type);
}
