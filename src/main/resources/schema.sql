CREATE TABLE IF NOT EXISTS mh_user (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	username VARCHAR(64),
	password VARCHAR(64),
	phone VARCHAR(32),
	token VARCHAR(64) UNIQUE,
	status INT NOT NULL DEFAULT 1,
	vip_end_time DATETIME
);
CREATE TABLE IF NOT EXISTS mh_app_version (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	channel VARCHAR(32),
	version VARCHAR(32),
	download_url VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS mh_book (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(128),
	cover_img VARCHAR(255),
	banner_img VARCHAR(255),
	sex INT,
	type_id BIGINT,
	label_id BIGINT,
	area_id BIGINT,
	is_end INT NOT NULL DEFAULT 0,
	is_vip INT NOT NULL DEFAULT 0,
	create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS mh_book_section (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	book_id BIGINT,
	name VARCHAR(128),
	order_num INT,
	content TEXT
);
CREATE TABLE IF NOT EXISTS mh_book_subscription (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	book_id BIGINT,
	user_id BIGINT,
	create_time DATETIME
);
CREATE TABLE IF NOT EXISTS mh_book_readed_record (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	user_id BIGINT,
	book_id BIGINT,
	section_id BIGINT,
	update_time DATETIME(3),
	UNIQUE (user_id, book_id)
);
CREATE TABLE IF NOT EXISTS mh_book_share (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	user_id BIGINT,
	book_id BIGINT,
	create_time DATETIME
);
CREATE TABLE IF NOT EXISTS mh_goods (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(64),
	price DECIMAL(10,2),
	days INT
);
CREATE TABLE IF NOT EXISTS mh_order (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	order_no VARCHAR(64) UNIQUE,
	user_id BIGINT,
	goods_id BIGINT,
	money DECIMAL(10,2),
	pay_type INT,
	status INT NOT NULL DEFAULT 0,
	create_time DATETIME
);
