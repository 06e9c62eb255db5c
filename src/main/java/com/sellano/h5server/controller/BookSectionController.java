/*
 * Serves chapter reading at /booksection/read. It takes the current user from SubjectUtils, asks
 * IMhBookSectionService for the chapter's content as a String, and returns it serialized as JSON
 * inside a MessageBuilder together with the file-access prefix, the same wrapping that
 * BookController uses.
 */
package com.sellano.h5server.controller;

import com.sellano.common.MessageBuilder;
import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.server.IMhBookSectionService;
import com.sellano.h5server.utils.SubjectUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletRequest;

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
@RequestMapping("/booksection")
@Api(value = "BookSectionController", tags = { "书籍章节信息控制器" })
public class BookSectionController {
	
	private final static Logger logger = LoggerFactory.getLogger(BookSectionController.class);
	
	@Autowired
	private IMhBookSectionService bookSectionService;
	
	@Value("${fdfs.dfsfileaccessprefix}")
	private String dfsfileaccessprefix;
	
	@ApiOperation(value = "阅读界面：阅读接口")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String"), })
	@RequestMapping(value = "/read", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	public Object read(HttpServletRequest request,
			@ApiParam(value = "章节ID 必填") @RequestParam(value = "sectionid", required = true) Long sectionid) {
		logger.info("开始阅读章节");
		// Unlike BookController.subscription, there is no null check here; the user is passed
		// straight to queryViewCont as getLoginUser returns it.
		MhUserEntity user = SubjectUtils.getLoginUser();
		MessageBuilder<String> builder = new MessageBuilder<String>();
		
		// The service returns the whole chapter payload as a single String, and it goes out as the
		// data field unchanged.
		String data = this.bookSectionService.queryViewCont(user, sectionid); 
		
		builder.setData(data);
		// The prefix is attached beside the content and is not applied to it here.
		builder.setDfsfileaccessprefix(dfsfileaccessprefix);
		
		return builder.toJSONString();
	}

}
