package com.sellano.db.mapper;

import com.sellano.db.model.MySubScriptionModel;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface MhBookReadedRecordMapper {

	/** The columns of MySubScriptionModel from mh_book b, mh_book_readed_record r and its chapter c. */
	String MODEL_COLUMNS = "SELECT b.id book_id, b.name, b.cover_img, b.banner_img, b.is_end,"
			+ " r.section_id, c.name section_name, r.update_time read_time";

	/** One record per user and book: its last chapter and time. */
	@Insert("INSERT INTO mh_book_readed_record (user_id, book_id, section_id, update_time)"
			+ " VALUES (#{userId}, #{bookId}, #{sectionId}, NOW(3))"
			+ " ON DUPLICATE KEY UPDATE section_id = VALUES(section_id), update_time = NOW(3)")
	int save(@Param("userId") Long userId, @Param("bookId") Long bookId, @Param("sectionId") Long sectionId);

	@Select(MODEL_COLUMNS + " FROM mh_book_readed_record r JOIN mh_book b ON b.id = r.book_id"
			+ " LEFT JOIN mh_book_section c ON c.id = r.section_id WHERE r.user_id = #{userId}"
			+ " ORDER BY r.update_time DESC, r.id DESC")
	List<MySubScriptionModel> queryMyReadBookList(Long userId);
}
