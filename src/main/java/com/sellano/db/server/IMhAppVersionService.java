package com.sellano.db.server;

import com.sellano.db.entity.MhAppVersionEntity;

import java.util.List;

public interface IMhAppVersionService {

	/** The newest version of the channel, of each channel when it is null. */
	List<MhAppVersionEntity> getNewVersionInfo(String channel);
}
