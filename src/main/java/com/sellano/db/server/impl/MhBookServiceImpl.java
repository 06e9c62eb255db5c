/*
 * Builds the book lists and the detail page from MhBookMapper, running each list query inside
 * PageHelper so that only the requested page is read and the total is counted.
 */
package com.sellano.db.server.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.sellano.db.mapper.MhBookMapper;
import com.sellano.db.server.IMhBookService;
import com.sellano.db.vo.BookDetailVo;
import com.sellano.db.vo.BookVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MhBookServiceImpl implements IMhBookService {
	@Autowired
	private MhBookMapper bookMapper;

	@Override
	public PageInfo<BookVo> queryHotInfo(Integer sex, Integer page, Integer pageSize) {
		// With no days, all reading records count, giving the all-time hot list.
		return PageHelper.startPage(page, pageSize).doSelectPageInfo(() -> bookMapper.queryByReads(sex, null));
	}

	@Override
	public PageInfo<BookVo> queryTopInfo(Integer sex, Integer page, Integer pageSize) {
		// Only records updated in the last 7 days count, giving the weekly top list; books without
		// such records still appear, ranked after the others.
		return PageHelper.startPage(page, pageSize).doSelectPageInfo(() -> bookMapper.queryByReads(sex, 7));
	}

	@Override
	public PageInfo<BookVo> queryGuessInfo(Integer sex, Integer page, Integer pageSize) {
		return PageHelper.startPage(page, pageSize).doSelectPageInfo(() -> bookMapper.queryGuess(sex));
	}

	@Override
	public PageInfo<BookVo> querySubscriptionTopInfo(Integer page, Integer pageSize) {
		return PageHelper.startPage(page, pageSize).doSelectPageInfo(() -> bookMapper.querySubscriptionTop());
	}

	@Override
	public PageInfo<BookVo> querySearchInfo(Integer type, Long typeid, Long labelid, Integer isend, Long areaid, String keyword,
			Integer page, Integer pageSize) {
		return PageHelper.startPage(page, pageSize)
				.doSelectPageInfo(() -> bookMapper.querySearch(type, typeid, labelid, isend, areaid, keyword));
	}

	@Override
	public BookDetailVo queryDetailInfo(Long id, String sort, Long userId, Integer page, Integer pageSize) {
		BookDetailVo detail = bookMapper.queryById(id);
		// Any value other than DESC, in any letter case, falls back to ASC, so only these two
		// words reach the ORDER BY of querySections.
		String order = "DESC".equalsIgnoreCase(sort) ? "DESC" : "ASC";
		// Only the chapter query is paged; the book lookup and the subscription count run outside
		// startPage. doSelectPage returns a Page, which is a List, so the page's chapters fill
		// list.
		detail.setList(PageHelper.startPage(page, pageSize).doSelectPage(() -> bookMapper.querySections(id, order)));
		// True when the user has at least one subscription row for the book; false for a null
		// userId.
		detail.setSubscription(bookMapper.countSubscription(id, userId) > 0);
		return detail;
	}

	@Override
	public void share(Long userId, Long bookId) {
		bookMapper.insertShare(userId, bookId);
	}
}
