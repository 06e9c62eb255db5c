package com.sellano.db.mapper;

import com.sellano.db.entity.MhUserEntity;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface MhUserMapper {

	/** Moves the VIP end time on by the days that follow, from now when it is empty or past. */
	String EXTEND_VIP = "vip_end_time = DATE_ADD(GREATEST(IFNULL(vip_end_time, NOW()), NOW()), INTERVAL ";

	@Select("SELECT * FROM mh_user WHERE token = #{token}")
	MhUserEntity queryByToken(String token);

	@Select("SELECT * FROM mh_user WHERE id = #{id}")
	MhUserEntity queryByPrimaryKey(Long id);

	@Update("UPDATE mh_user SET password = #{password} WHERE phone = #{phone}")
	int updatePasswordByPhone(@Param("phone") String phone, @Param("password") String password);

	@Update("UPDATE mh_user SET " + EXTEND_VIP + "#{days} DAY) WHERE id = #{id}")
	int extendVip(@Param("id") Long id, @Param("days") int days);
}
