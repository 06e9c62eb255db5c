/*
 * Pages a user's reading history through PageHelper.
 */
package com.sellano.db.server.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.sellano.db.mapper.MhBookReadedRecordMapper;
import com.sellano.db.model.MySubScriptionModel;
import com.sellano.db.server.IMhBookReadedRecordService;
import com.sellano.db.vo.PageVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MhBookReadedRecordServiceImpl implements IMhBookReadedRecordService {
	@Autowired
	private MhBookReadedRecordMapper readedRecordMapper;

	@Override
	public PageInfo<MySubScriptionModel> queryMyReadBookList(PageVo vo, Long userId) {
		// startPage sets the limit only for the next query on this thread, and doSelectPageInfo
		// runs the lambda at once, so both the count and the page come from queryMyReadBookList. A
		// PageVo starts at page 1 of 10 rows.
		return PageHelper.startPage(vo.getPage(), vo.getPageSize())
				.doSelectPageInfo(() -> readedRecordMapper.queryMyReadBookList(userId));
	}
}
