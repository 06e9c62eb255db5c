/*
 * Reads and inserts subscriptions, and lists a user's subscribed books joined with that user's
 * reading progress. queryMySubscriptionList reuses the reading record column list, so both lists
 * share the MySubScriptionModel shape, and it adds the subscription time.
 */
package com.sellano.db.mapper;

import com.sellano.db.entity.MhBookSubscriptionEntity;
import com.sellano.db.model.MySubScriptionModel;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface MhBookSubscriptionMapper {

	/**
	 * A null field of the entity drops its condition; with both fields null, every subscription is
	 * returned.
	 */
	@Select("<script>SELECT * FROM mh_book_subscription<where>"
			+ "<if test='bookId != null'> AND book_id = #{bookId}</if><if test='userId != null'> AND user_id = #{userId}</if>"
			+ "</where></script>")
	List<MhBookSubscriptionEntity> queryAll(MhBookSubscriptionEntity entity);

	/**
	 * createTime comes from the entity rather than the database clock, so the caller sets it.
	 */
	@Insert("INSERT INTO mh_book_subscription (book_id, user_id, create_time) VALUES (#{bookId}, #{userId}, #{createTime})")
	int insertSelective(MhBookSubscriptionEntity entity);

	/** type 1 only books with a reading record, 0 only those without, null all. */
	@Select("<script>" + MhBookReadedRecordMapper.MODEL_COLUMNS + ", s.create_time FROM mh_book_subscription s"
			+ " JOIN mh_book b ON b.id = s.book_id"
			+ " LEFT JOIN mh_book_readed_record r ON r.book_id = s.book_id AND r.user_id = s.user_id"
			+ " LEFT JOIN mh_book_section c ON c.id = r.section_id WHERE s.user_id = #{userId}"
			+ "<if test='type == 1'> AND r.id IS NOT NULL</if><if test='type == 0'> AND r.id IS NULL</if>"
			+ " ORDER BY s.create_time DESC, s.id DESC</script>")
	List<MySubScriptionModel> queryMySubscriptionList(@Param("userId") Long userId, @Param("type") Integer type);
}
