/*
 * One app release row for a channel, with its accessors generated by Lombok.
 */
package com.sellano.db.entity;

import lombok.Data;

@Data
public class MhAppVersionEntity {
	private Long id;
	private String channel;
	private String version;
	private String downloadUrl;
}
