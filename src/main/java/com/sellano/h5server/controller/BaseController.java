/*
 * Serves reference data under /base: areas, labels, book types and banners come as JSON arrays
 * read through RedisInfoUtils under fixed cache keys, the newest app versions come from the
 * version service, and the enabled pay type is read straight from CacheUtils. Every reply is a
 * MessageBuilder, and all but the pay-type reply also carry the configured file-access prefix
 * alongside the data.
 */
package com.sellano.h5server.controller;

import com.sellano.common.MessageBuilder;
import com.sellano.db.entity.MhAppVersionEntity;
import com.sellano.db.server.IMhAppVersionService;
import com.sellano.h5server.utils.RedisInfoUtils;
import com.sellano.redis.utils.CacheUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/base")
@Api(value="BaseController",tags ="基础信息控制器")
public class BaseController {
	private static final Logger logger = LoggerFactory.getLogger(BaseController.class);
	@Autowired
	private RedisInfoUtils redisInfoUtils;
	@Autowired
	private IMhAppVersionService appVersionService;
	/**
	 * Value of fdfs.dfsfileaccessprefix; it is prepended to app download paths and also sent with
	 * most replies.
	 */
	@Value("${fdfs.dfsfileaccessprefix}")
	private String dfsfileaccessprefix;
	/**
	 * 获取地区
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/areas", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	@ApiOperation(value="获取所有地区")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header",
		dataType = "String")})
	public Object areas(HttpServletRequest request) {
		// The four list endpoints differ only in the cache key passed here; the JSON array goes
		// into the reply unchanged, and what an absent key yields depends on RedisInfoUtils.
		JSONArray json = redisInfoUtils.getJsonInfo("system_area_key");
		MessageBuilder<JSONArray> msg = new MessageBuilder<JSONArray>();
		msg.setData(json);
		msg.setDfsfileaccessprefix(dfsfileaccessprefix);
		return msg;
	}
	
	/**
	 * 获取所有标签
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/label", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	@ApiOperation(value="获取所有标签")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header",
		dataType = "String")})
	public Object label(HttpServletRequest request) {
		JSONArray json = redisInfoUtils.getJsonInfo("system_label_key");
		MessageBuilder<JSONArray> msg = new MessageBuilder<JSONArray>();
		msg.setData(json);
		msg.setDfsfileaccessprefix(dfsfileaccessprefix);
		return msg;
	}
	
	/**
	 * 获取所有类型 热门漫画等
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/booktype", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	@ApiOperation(value="获取所有类型 热门漫画等")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header",
		dataType = "String")})
	public Object booktype(HttpServletRequest request) {
		JSONArray json = redisInfoUtils.getJsonInfo("system_type_key");
		MessageBuilder<JSONArray> msg = new MessageBuilder<JSONArray>();
		msg.setData(json);
		msg.setDfsfileaccessprefix(dfsfileaccessprefix);
		return msg;
	}
	
	@RequestMapping(value = "/banner", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	@ApiOperation(value="获取首页宣传广告")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header",
		dataType = "String")})
	public Object banner(HttpServletRequest request) {
		JSONArray json = redisInfoUtils.getJsonInfo("system_banner_key");
		MessageBuilder<JSONArray> msg = new MessageBuilder<JSONArray>();
		msg.setData(json);
		msg.setDfsfileaccessprefix(dfsfileaccessprefix);
		return msg;
	}
	
	
	/**
	 * 获取最新apk版本信息
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/getNewVersionInfo", produces = "application/json;charset=UTF-8",method= {RequestMethod.POST,RequestMethod.GET})
	@ResponseBody
	@ApiOperation(value="获取最新apk版本信息")
	public MessageBuilder<List<MhAppVersionEntity>> getNewVersionInfo(HttpServletRequest request,@ApiParam(value = "渠道代号") @RequestParam(value = "channel",required = false) String channel) {
		logger.info("开始获取最新版本.... ");
		MessageBuilder<List<MhAppVersionEntity>> msg = new MessageBuilder<List<MhAppVersionEntity>>();
		
		// The channel is optional, so null reaches the service when the parameter is omitted.
		List<MhAppVersionEntity> list = appVersionService.getNewVersionInfo(channel);
		
		// The returned entities are changed in place: each non-blank download path gets the file
		// prefix put in front, so a prefix ending in a slash and path a/app.apk become that prefix
		// followed by a/app.apk, while blank or null paths stay as they are.
		for (MhAppVersionEntity ave : list) {
			if(StringUtils.isNotBlank(ave.getDownloadUrl())) {
				ave.setDownloadUrl(dfsfileaccessprefix+ave.getDownloadUrl());
			}
		}
		
		msg.setData(list);
		// The prefix is also sent on its own, although the download paths in this list already
		// include it.
		msg.setDfsfileaccessprefix(dfsfileaccessprefix);
		return msg;
	}
	
	/**
	 * 获取当前可支付的支付类型 0：全部(微信，支付宝) 1：微信 2：支付宝
	 * @return
	 */
	@RequestMapping(value = "getPayType", produces = "application/json;charset=UTF-8",method= {RequestMethod.POST,RequestMethod.GET})
	@ResponseBody
	@ApiOperation(value="获得当前可支付的支付类型 0：全部(微信，支付宝)，1：微信，2：支付宝")
	public MessageBuilder<String> getPayType(HttpServletRequest request) {
		MessageBuilder<String> build = new MessageBuilder<String>();
		// The pay_type_key cache entry decides the answer: when it is absent the reply is 0,
		// meaning both WeChat and Alipay per the endpoint description; otherwise its toString
		// value is returned as is, so a cached 2 yields 2.
		Object obj = CacheUtils.get("pay_type_key");
		String type = (obj==null? "0" : obj.toString());
		build.setData(type);
		return build;
	}
	

}
