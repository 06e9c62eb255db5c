package com.sellano.db.mapper;

import com.sellano.db.entity.MhAppVersionEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface MhAppVersionMapper {

	/** The newest version of the channel, or of each channel when it is null. */
	@Select("<script>SELECT * FROM mh_app_version v WHERE NOT EXISTS (SELECT 1 FROM mh_app_version n"
			+ " WHERE n.channel = v.channel AND n.id &gt; v.id)<if test='channel != null'> AND v.channel = #{channel}</if>"
			+ " ORDER BY v.id DESC</script>")
	List<MhAppVersionEntity> queryNewest(@Param("channel") String channel);
}
