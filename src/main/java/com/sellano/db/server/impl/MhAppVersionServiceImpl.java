/*
 * Passes the channel straight to the mapper, which keeps only the row with the highest id per
 * channel; newest therefore means last inserted, not the highest version text.
 */
package com.sellano.db.server.impl;

import com.sellano.db.entity.MhAppVersionEntity;
import com.sellano.db.mapper.MhAppVersionMapper;
import com.sellano.db.server.IMhAppVersionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MhAppVersionServiceImpl implements IMhAppVersionService {
	@Autowired
	private MhAppVersionMapper appVersionMapper;

	@Override
	public List<MhAppVersionEntity> getNewVersionInfo(String channel) {
		return appVersionMapper.queryNewest(channel);
	}
}
