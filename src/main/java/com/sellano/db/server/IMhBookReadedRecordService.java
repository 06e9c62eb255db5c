package com.sellano.db.server;

import com.github.pagehelper.PageInfo;
import com.sellano.db.model.MySubScriptionModel;
import com.sellano.db.vo.PageVo;

public interface IMhBookReadedRecordService {

	/** The books the user has read, the latest read first. */
	PageInfo<MySubScriptionModel> queryMyReadBookList(PageVo vo, Long userId);
}
