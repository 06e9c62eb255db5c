/*
 * Reads books and chapters for the book lists, the search and the detail page through MyBatis
 * annotation SQL, and records shares. The list queries return every matching row, and the services
 * wrap them in PageHelper so that the limit is added to the SQL. The ranking and guessing queries
 * share the SEX fragment to filter by sex when one is given.
 */
package com.sellano.db.mapper;

import com.sellano.db.entity.MhBookSectionEntity;
import com.sellano.db.vo.BookDetailVo;
import com.sellano.db.vo.BookVo;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface MhBookMapper {

	/**
	 * Emits a condition only when sex is set; <where> then drops the WHERE entirely, so a null sex
	 * lists all books.
	 */
	String SEX = "<where><if test='sex != null'>b.sex = #{sex}</if></where>";

	/** Books of the sex, the most read first, counting reading records of the last days when days is set. */
	@Select("<script>SELECT b.* FROM mh_book b LEFT JOIN mh_book_readed_record r ON r.book_id = b.id"
			+ "<if test='days != null'> AND r.update_time &gt; NOW() - INTERVAL #{days} DAY</if>" + SEX
			+ " GROUP BY b.id ORDER BY COUNT(r.id) DESC, b.id</script>")
	List<BookVo> queryByReads(@Param("sex") Integer sex, @Param("days") Integer days);

	/**
	 * RAND() gives a fresh order on each call, including each page request.
	 */
	@Select("<script>SELECT b.* FROM mh_book b" + SEX + " ORDER BY RAND()</script>")
	List<BookVo> queryGuess(@Param("sex") Integer sex);

	/**
	 * The LEFT JOIN keeps books with no subscriptions, counting zero for them; ties fall back to
	 * id order.
	 */
	@Select("SELECT b.* FROM mh_book b LEFT JOIN mh_book_subscription s ON s.book_id = b.id"
			+ " GROUP BY b.id ORDER BY COUNT(s.id) DESC, b.id")
	List<BookVo> querySubscriptionTop();

	/**
	 * Each filter applies only when it is given. Type 1 sorts newest first, 2 keeps unfinished
	 * books, 3 finished ones and 4 VIP ones; any other type adds nothing. An empty keyword is
	 * ignored, and any other keyword matches anywhere in the name. Example: type 3 with isend 0
	 * yields is_end = 0 AND is_end = 1, which matches no rows.
	 */
	@Select("<script>SELECT * FROM mh_book<where>"
			+ "<if test='typeid != null'> AND type_id = #{typeid}</if>"
			+ "<if test='labelid != null'> AND label_id = #{labelid}</if>"
			+ "<if test='isend != null'> AND is_end = #{isend}</if>"
			+ "<if test='areaid != null'> AND area_id = #{areaid}</if>"
			+ "<if test='keyword != null and keyword != \"\"'> AND name LIKE CONCAT('%', #{keyword}, '%')</if>"
			+ "<if test='type == 2'> AND is_end = 0</if><if test='type == 3'> AND is_end = 1</if>"
			+ "<if test='type == 4'> AND is_vip = 1</if>"
			+ "</where> ORDER BY <if test='type == 1'>create_time DESC, </if>id</script>")
	List<BookVo> querySearch(@Param("type") Integer type, @Param("typeid") Long typeid, @Param("labelid") Long labelid,
			@Param("isend") Integer isend, @Param("areaid") Long areaid, @Param("keyword") String keyword);

	/**
	 * Maps into BookDetailVo so the service can add the chapters and the subscription flag to the
	 * same object; returns null when there is no such book.
	 */
	@Select("SELECT * FROM mh_book WHERE id = #{id}")
	BookDetailVo queryById(Long id);

	/**
	 * Counts zero when userId is null, because = NULL matches no row.
	 */
	@Select("SELECT COUNT(*) FROM mh_book_subscription WHERE book_id = #{bookId} AND user_id = #{userId}")
	int countSubscription(@Param("bookId") Long bookId, @Param("userId") Long userId);

	/** The book's chapters without content; sort is ASC or DESC. */
	@Select("SELECT id, book_id, name, order_num FROM mh_book_section WHERE book_id = #{bookId} ORDER BY order_num ${sort}")
	List<MhBookSectionEntity> querySections(@Param("bookId") Long bookId, @Param("sort") String sort);

	/**
	 * Unlike querySections, this query also loads the content.
	 */
	@Select("SELECT * FROM mh_book_section WHERE id = #{id}")
	MhBookSectionEntity querySection(Long id);

	/**
	 * Stamps the share with the database's current time.
	 */
	@Insert("INSERT INTO mh_book_share (user_id, book_id, create_time) VALUES (#{userId}, #{bookId}, NOW())")
	int insertShare(@Param("userId") Long userId, @Param("bookId") Long bookId);
}
