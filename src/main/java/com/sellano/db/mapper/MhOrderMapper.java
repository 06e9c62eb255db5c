package com.sellano.db.mapper;

import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.model.h5api.BuildOrderResultModel;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface MhOrderMapper {

	/** An unpaid order at the goods' price; no row when the goods are unknown. */
	@Insert("INSERT INTO mh_order (order_no, user_id, goods_id, money, pay_type, status, create_time)"
			+ " SELECT #{orderNo}, #{userId}, id, price, #{payType}, 0, NOW() FROM mh_goods WHERE id = #{goodsId}")
	int insertOrder(@Param("orderNo") String orderNo, @Param("userId") Long userId, @Param("goodsId") Long goodsId,
			@Param("payType") Integer payType);

	@Select("SELECT order_no, money FROM mh_order WHERE order_no = #{orderNo}")
	BuildOrderResultModel queryResult(String orderNo);

	@Select("SELECT status FROM mh_order WHERE order_no = #{orderNo}")
	Integer queryStatus(String orderNo);

	/** Sets the status where it differs; the rows changed. */
	@Update("UPDATE mh_order SET status = #{status} WHERE order_no = #{orderNo} AND status <> #{status}")
	int updateStatus(@Param("orderNo") String orderNo, @Param("status") int status);

	/** Extends the VIP end time of the order's user by the goods' days. */
	@Update("UPDATE mh_user u JOIN mh_order o ON o.user_id = u.id JOIN mh_goods g ON g.id = o.goods_id"
			+ " SET " + MhUserMapper.EXTEND_VIP + "g.days DAY)"
			+ " WHERE o.order_no = #{orderNo}")
	int extendVip(String orderNo);

	@Select("SELECT u.* FROM mh_user u JOIN mh_order o ON o.user_id = u.id"
			+ " WHERE o.order_no = #{orderNo} AND o.pay_type = #{payType} AND o.status = 1")
	MhUserEntity queryPaidUser(@Param("orderNo") String orderNo, @Param("payType") Integer payType);
}
