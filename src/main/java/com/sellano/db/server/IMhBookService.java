/*
 * Serves the book pages: ranked, random, most-subscribed and searched lists, each paged by page
 * and pageSize, plus a book's detail with its chapters and a share record.
 */
package com.sellano.db.server;

import com.github.pagehelper.PageInfo;
import com.sellano.db.vo.BookDetailVo;
import com.sellano.db.vo.BookVo;

public interface IMhBookService {

	PageInfo<BookVo> queryHotInfo(Integer sex, Integer page, Integer pageSize);

	PageInfo<BookVo> queryTopInfo(Integer sex, Integer page, Integer pageSize);

	PageInfo<BookVo> queryGuessInfo(Integer sex, Integer page, Integer pageSize);

	PageInfo<BookVo> querySubscriptionTopInfo(Integer page, Integer pageSize);

	PageInfo<BookVo> querySearchInfo(Integer type, Long typeid, Long labelid, Integer isend, Long areaid, String keyword,
			Integer page, Integer pageSize);

	/**
	 * sort chooses the chapter order, and userId decides the subscription flag.
	 */
	BookDetailVo queryDetailInfo(Long id, String sort, Long userId, Integer page, Integer pageSize);

	void share(Long userId, Long bookId);
}
