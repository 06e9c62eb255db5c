/*
 * Serves the account endpoints under /account: recovering an account from a payment order number,
 * resetting a password with a phone number and code, listing the comics the logged-in user has
 * read, and claiming a one-day VIP award. Each handler logs its action, hands the work to the
 * order, user or reading-record service, and wraps the outcome in a MessageBuilder reply. The
 * password reset raises its failed checks as AppException with a MessageInfoConstant code instead
 * of returning them.
 */
package com.sellano.h5server.controller;

import cn.jpush.api.utils.StringUtils;

import com.github.pagehelper.PageInfo;
import com.sellano.common.MessageBuilder;
import com.sellano.common.enums.MessageInfoConstant;
import com.sellano.common.exception.AppException;
import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.model.MySubScriptionModel;
import com.sellano.db.server.IMhBookReadedRecordService;
import com.sellano.db.server.IMhOrderService;
import com.sellano.db.server.IMhUserService;
import com.sellano.db.vo.PageVo;
import com.sellano.h5server.utils.SubjectUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.HashMap;
import java.util.Map;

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
@RequestMapping(value = "/account")
@Api(value="AccountController",tags ="账户控制器")
public class AccountController {
	private static final Logger logger = LoggerFactory.getLogger(AccountController.class);
	
	@Autowired
	private IMhBookReadedRecordService bookReadedRecordService;
	@Autowired
	private IMhUserService mhuserService;
	@Autowired
	private IMhOrderService orderService;
	
	/**
	 * Value of fdfs.dfsfileaccessprefix from configuration; getMyReadBookList attaches it to its
	 * reply.
	 */
	@Value("${fdfs.dfsfileaccessprefix}")
	private String dfsfileaccessprefix;
	
	
	@ApiOperation(value="账户找回：账户单号找回")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header",
		dataType = "String")})
	@RequestMapping(value = "/findback/orderno", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	public Object findbackByOrderno(HttpServletRequest request
			,@ApiParam(value="商户单号")@RequestParam(value = "orderno",required=true) String orderno
			,@ApiParam(value="支付类型 1支付宝 2微信")@RequestParam(value = "paytype",required=true) Integer paytype
			) {
		logger.info("商户单号找回账号");
		// The order is looked up by merchant order number together with the pay type (1 Alipay, 2
		// WeChat per the parameter docs); a null result is treated as no match.
		MhUserEntity user = orderService.findBackAccount(orderno,paytype);
		if(null != user) {
			// On a match the reply data is a map of the user's username and password fields,
			// returned as the string from toJSONString rather than as the builder object.
			MessageBuilder<Map<String, String>> info = new MessageBuilder<>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", user.getUsername());
			map.put("password", user.getPassword());
			info.setData(map);
			return info.toJSONString();
		}
		// With no matching user the handler still answers with the ok message, not an error.
		return MessageBuilder.okMessage();
	}
	
	
	@ApiOperation(value="账户找回：通过手机号码重置密码")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header",
		dataType = "String")})
	@RequestMapping(value = "/findback/phonecode", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	public Object phoneCode(HttpServletRequest request
			,@ApiParam(value="手机号码")@RequestParam(value = "phone",required=true) String phone
			,@ApiParam(value="手机验证码")@RequestParam(value = "code",required=true) String code
			,@ApiParam(value="密码")@RequestParam(value = "password",required=true) String password
			,@ApiParam(value="再次输入密码")@RequestParam(value = "agpassword",required=true) String agpassword
			) {
		logger.info("通过手机号码重置密码");
		
		// The required flags reject absent parameters, but empty strings still get this far, so
		// this check turns them into PRRAMS_IS_NULL before anything else runs.
		if(StringUtils.isEmpty(phone) ||  StringUtils.isEmpty(code) || StringUtils.isEmpty(password) || StringUtils.isEmpty(agpassword)) {
			throw new AppException(MessageInfoConstant.PRRAMS_IS_NULL);
		}
		// The two entries are compared with equals, so the match is exact and case-sensitive; for
		// example abc and ABC are rejected.
		if(!password.equals(agpassword)) {
			throw new AppException(MessageInfoConstant.TWO_PASSWORDS_DID_NOT_MATCH);
		}
		// Phone, code and new password go to the user service together; a false result becomes
		// COMMON_ERROR_CODE.
		Boolean bool = mhuserService.findbackPhoneCode(phone,code, password);
		if(!bool) {
			throw new AppException(MessageInfoConstant.COMMON_ERROR_CODE);
		}
		return MessageBuilder.okMessage();
	}
	
	/**
	 * 获得阅读过的漫画列表
	 * @param request
	 * @param vo
	 * @return
	 */
	@ApiOperation(value="获得我阅读过的漫画列表")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header",
		dataType = "String")})
	@RequestMapping(value = "/getMyReadBookList", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	public MessageBuilder<?> getMyReadBookList(HttpServletRequest request,PageVo vo){
		logger.info("获得我阅读过的漫画列表");
		MessageBuilder<PageInfo<MySubScriptionModel>> builder = new MessageBuilder<PageInfo<MySubScriptionModel>>();
		// Records are scoped to the id of the user returned by SubjectUtils.getLoginUser(), while
		// the PageVo supplies the paging.
		MhUserEntity user = SubjectUtils.getLoginUser();
		/* 查询阅读记录列表 */
		PageInfo<MySubScriptionModel> list = bookReadedRecordService.queryMyReadBookList(vo,user.getId());
		builder.setData(list);
		// The file prefix is sent alongside the page data in the same reply.
		builder.setDfsfileaccessprefix(dfsfileaccessprefix);
		return builder;
	}
	
	
	
	  /*
	   * 领取一天VIP
	   */
	 @ApiOperation(value = "领取1天VIP")
	  @ApiImplicitParams({
		  @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header",
		  dataType = "String")})
	  @RequestMapping(value = "/getAwardVIPforOneDay", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
		@ResponseBody
	  public MessageBuilder<?> getAwardVIPforOneDay(HttpServletRequest request){
		logger.info("领取1天VIP");
		// The award is applied to the id from SubjectUtils.getLoginId(); the handler answers ok
		// whenever the service call returns without throwing.
		mhuserService.getAwardVIPforOneDay(SubjectUtils.getLoginId());
		return MessageBuilder.okMessage();
	  }
}
