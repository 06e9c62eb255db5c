package com.sellano.db.server;

import com.sellano.db.entity.MhUserEntity;

public interface IMhBookSectionService {

	/** The chapter's content; a VIP book's chapter only for a user whose VIP has not ended. */
	String queryViewCont(MhUserEntity user, Long sectionId);
}
