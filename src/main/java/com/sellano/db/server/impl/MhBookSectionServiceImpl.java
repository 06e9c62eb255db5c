/*
 * Returns a chapter's text to a reader, guarding VIP books and saving how far the signed-in user
 * has read. The VIP check runs before the save, so a refused reader leaves no record.
 */
package com.sellano.db.server.impl;

import com.sellano.common.enums.MessageInfoConstant;
import com.sellano.common.exception.AppException;
import com.sellano.db.entity.MhBookSectionEntity;
import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.mapper.MhBookMapper;
import com.sellano.db.mapper.MhBookReadedRecordMapper;
import com.sellano.db.server.IMhBookSectionService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MhBookSectionServiceImpl implements IMhBookSectionService {
	@Autowired
	private MhBookMapper bookMapper;
	@Autowired
	private MhBookReadedRecordMapper readedRecordMapper;

	@Override
	public String queryViewCont(MhUserEntity user, Long sectionId) {
		MhBookSectionEntity section = bookMapper.querySection(sectionId);
		if (section == null) {
			return null;
		}
		// VIP holds only while the end time is later than now; a null user or a null end time
		// means no VIP.
		boolean vip = user != null && user.getVipEndTime() != null && user.getVipEndTime().after(new Date());
		// isVip 1 marks a VIP book; through the handler, the thrown AppException becomes a 1006
		// reply.
		if (bookMapper.queryById(section.getBookId()).getIsVip() == 1 && !vip) {
			throw new AppException(MessageInfoConstant.USER_IS_NOT_VIP);
		}
		// Anonymous readers get the text but no record; for a signed-in user, the save overwrites
		// the last chapter kept for that book.
		if (user != null) {
			readedRecordMapper.save(user.getId(), section.getBookId(), sectionId);
		}
		return section.getContent();
	}
}
