/*
 * Starts the Spring Boot app, scanning every com.sellano bean and the db mappers, and adds the
 * PageHelper MyBatis interceptor that the services' startPage calls depend on.
 */
package com.sellano.h5server;

import com.github.pagehelper.PageInterceptor;

import java.util.Properties;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication(scanBasePackages = "com.sellano")
@MapperScan("com.sellano.db.mapper")
public class H5ServerApplication {

	public static void main(String[] args) {
		SpringApplication.run(H5ServerApplication.class, args);
	}

	@Bean
	public PageInterceptor pageInterceptor() {
		PageInterceptor interceptor = new PageInterceptor();
		Properties properties = new Properties();
		// The MySQL dialect makes paged queries end with LIMIT, matching the MySQL functions used
		// in the mappers' SQL.
		properties.setProperty("helperDialect", "mysql");
		interceptor.setProperties(properties);
		return interceptor;
	}
}
