/*
 * Builds a payment page for a chosen pay type and checks MD5-signed result requests. The WeChat
 * and Alipay endpoints differ only in the PayTypeModel they take from JuxinPayConfig, and both go
 * through buildPayPage. That method checks the user, creates an order through IMhOrderService and
 * signs the order fields with the config's app key. It then renders them into the "juxinpay/pay"
 * view. callback and notify rebuild a signature from the request parameters and compare it. Only
 * notify changes order state, while callback just renders "juxinpay/callback" with a true/false
 * flag.
 */
package com.sellano.h5server.controller.juxinpay;

import com.sellano.common.enums.MessageInfoConstant;
import com.sellano.common.exception.AppException;
import com.sellano.common.utils.MD5Util;
import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.model.PayTypeModel;
import com.sellano.db.model.h5api.BuildOrderResultModel;
import com.sellano.db.server.IMhOrderService;
import com.sellano.db.server.IMhUserService;
import com.sellano.h5server.config.JuxinPayConfig;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiParam;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@Profile("juxinpay")
@RequestMapping(value="/pay/wy")
@Api(value = "JuxinPayController" ,tags = {"JuxinPayController 支付控制器" })
public class JuxinPayController {

	private static final Logger logger = LoggerFactory.getLogger(JuxinPayController.class);

	@Autowired
	private IMhOrderService orderService;

	@Autowired
	private IMhUserService userService;

	@Autowired
	private JuxinPayConfig payConfig;

	// "#.00" always gives two decimals but no forced integer digit, so 12.5 becomes "12.50" and
	// 0.5 becomes ".50". This string is both signed and sent, so both must use the same formatted
	// value.
	private DecimalFormat df = new DecimalFormat("#.00");

	/**
	 * 微信支付
	 * @param request
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	@ApiImplicitParams({
			@ApiImplicitParam(name="token",value="登陆token",paramType="header",dataType = "String")
	})
	@RequestMapping(value = "toWxPay", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET,RequestMethod.POST})
	public ModelAndView toWxPay(HttpServletRequest request,@ApiParam("套餐ID")@RequestParam(value = "goodsId",required = true)Long goodsId,@ApiParam("uid")@RequestParam(value = "uid",required = true)Long uid) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		logger.info("执行支付调用");
		// The same flow as toAliPay; only the pay type from configuration differs.
		return buildPayPage(uid,goodsId,payConfig.getWxpay());
	}

	/**
	 * 支付宝支付
	 * @param request
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	@ApiImplicitParams({
			@ApiImplicitParam(name="token",value="登陆token",paramType="header",dataType = "String")
	})
	@RequestMapping(value = "toAliPay", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET,RequestMethod.POST})
	public ModelAndView toAliPay(HttpServletRequest request,@ApiParam("套餐ID")@RequestParam(value = "goodsId",required = true)Long goodsId,@ApiParam("uid")@RequestParam(value = "uid",required = true)Long uid) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		logger.info("执行支付调用");
		return buildPayPage(uid,goodsId,payConfig.getAlipay());
	}


	/**
	 * 生成支付页面
	 * @param userId
	 * @param goodsId
	 * @param payType
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	private ModelAndView buildPayPage(Long userId,Long goodsId,PayTypeModel payType) throws NoSuchAlgorithmException, UnsupportedEncodingException {


		// Null IDs and an unknown or locked user stop the request with an AppException before any
		// order is created.
		if (goodsId == null || userId == null) {
			throw new AppException(MessageInfoConstant.PRRAMS_IS_NULL);
		}
		//验证用户
		MhUserEntity userInfo = userService.queryByPrimaryKey(userId);
		if (userInfo == null) {
			throw new AppException(MessageInfoConstant.USER_IS_NULL);
		}
		// A user status of 0 counts as locked; any other value may continue.
		if (0 == userInfo.getStatus()) {
			throw new AppException(MessageInfoConstant.ACCOUNT_IS_LOCKED);
		}

		ModelAndView view = new ModelAndView("juxinpay/pay");

		//创建订单
		BuildOrderResultModel model = null;

		if(userId != null) {
			// The order is created here, and its number and amount feed the signature below. A
			// null result sends the request to the error view instead.
			model = orderService.buildOrder(userId, goodsId, payType);
		}

		if (model != null) {

			//支付类型
			String paytype = payType.getCode();
			//支付金额  单位元（保留两位小数）
			String total_fee = df.format(Double.valueOf(model.getMoney()));
			//返回地址
			String returnurl = payConfig.getCallbackurl();
			//异步回调地址
			String notifyurl = payConfig.getNotifyurl();
			//商户号
			String customerid = payConfig.getMerchantId();
			//商户订单号
			String sdorderno = model.getOrderNo();
			String remark = "";
			String bankcode = "";


			// The fields are joined in a fixed order: version, customerid, total_fee, sdorderno,
			// notifyurl, returnurl. The app key is then appended after a bare "&" with no name.
			// For example,
			// "version=1.0&customerid=M&total_fee=12.50&sdorderno=N&notifyurl=U1&returnurl=U2&KEY".
			// Changing the order, the fields or the encoding changes the MD5 value.
			String stringSignTemp = "version=1.0&customerid=" + customerid + "&total_fee=" + total_fee
					+ "&sdorderno=" + sdorderno + "&notifyurl=" + notifyurl + "&returnurl=" + returnurl + "&"
					+ payConfig.getAppkey();
			//签名
			String sign = MD5Util.getMD5(stringSignTemp.getBytes("UTF-8"));


			// These values must match the ones in stringSignTemp exactly, or the sign will not
			// match the page's fields.
			view.addObject("customerid", customerid);
			view.addObject("sdorderno", sdorderno);
			view.addObject("total_fee", total_fee);
			view.addObject("paytype", paytype);
			view.addObject("notifyurl", notifyurl);
			view.addObject("returnurl", returnurl);
			view.addObject("sign", sign);

			view.addObject("payUrl",payConfig.getPayUrl());
			return view;
		} else {
			// Reached only when buildOrder returned null; the page shows a fixed order error
			// message.
			ModelAndView errorView = new ModelAndView("juxinpay/error");
			errorView.addObject("errorInfo", "订单异常");
			return errorView;
		}
	}

	/**
	 * 支付回调
	 * @param request
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	@ApiImplicitParams({
			@ApiImplicitParam(name="token",value="登陆token",paramType="header",dataType = "String")
	})

	@RequestMapping(value = "callback", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET,RequestMethod.POST})
	public ModelAndView callback(HttpServletRequest request) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		logger.info("支付回调");
		//状态 1成功
		String status = request.getParameter("status");
		//商户号
		String customerid = request.getParameter("customerid");
		//商户订单号
		String sdorderno = request.getParameter("sdorderno");
		//总金额
		String total_fee = request.getParameter("total_fee");
		//支付类型
		String paytype = request.getParameter("paytype");
		//平台订单号
		String sdpayno = request.getParameter("sdpayno");
		//签名
		String sign = request.getParameter("sign");

		// The check string uses a different field order from the one buildPayPage signs:
		// customerid, status, sdpayno, sdorderno, total_fee, paytype. A missing parameter is
		// joined as the text "null", so the computed MD5 will not match what was sent.
		String signParams = "customerid=" + customerid + "&status=" + status + "&sdpayno=" + sdpayno
				+ "&sdorderno=" + sdorderno + "&total_fee=" + total_fee + "&paytype=" + paytype;
		String signTemp = signParams + "&" + payConfig.getAppkey();
		logger.info("支付通知接收到的参数：{}",signParams);

		String md5sign = MD5Util.getMD5(signTemp.getBytes("UTF-8"));
		String result = "false";
		// When sign is absent, equals is given null and returns false, so the request is treated
		// as a failed signature check.
		if (md5sign.equals(sign)) {
			// Only the status "1" counts as paid; a signed request with any other status still
			// gives "false".
			if ("1".equals(status)) {
				result = "true";
				logger.info("callback:orderid:{}-->支付成功",sdorderno);
			} else {
				logger.info("callback:orderid:{}-->支付失败",sdorderno);
			}
		} else {
			logger.info("callback:orderid:{}-->验签失败",sdorderno);
		}

		// The view only reports the result; no order record is read or changed here.
		ModelAndView view = new ModelAndView("juxinpay/callback");
		view.addObject("isOk",result);
		return view;
	}

	/**
	 * 支付异步通知
	 * @param request
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	@ApiImplicitParams({
			@ApiImplicitParam(name="token",value="登陆token",paramType="header",dataType = "String")
	})
	@RequestMapping(value = "notify", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET,RequestMethod.POST})
	public String notify(HttpServletRequest request) throws NoSuchAlgorithmException, UnsupportedEncodingException {

		logger.info("支付通知");


		//状态
		String status = request.getParameter("status");

		//商户号
		String customerid = request.getParameter("customerid");

		//商户订单号
		String sdorderno = request.getParameter("sdorderno");

		//总金额
		String total_fee = request.getParameter("total_fee");

		//支付类型
		String paytype = request.getParameter("paytype");

		//平台订单号
		String sdpayno = request.getParameter("sdpayno");

		//签名字符串
		String sign = request.getParameter("sign");

		// This is the same field order and key suffix as callback, so a change to one must be made
		// to both.
		String signParams = "customerid=" + customerid + "&status=" + status + "&sdpayno=" + sdpayno
				+ "&sdorderno=" + sdorderno + "&total_fee=" + total_fee + "&paytype=" + paytype;
		String signTemp = signParams + "&" + payConfig.getAppkey();
		logger.info("支付通知接收到的参数：{}",signParams);

		String md5sign = MD5Util.getMD5(signTemp.getBytes("UTF-8"));
		// The returned string is the response body. "OK" is sent only when the signature matches,
		// the status is "1" and notifyOrder does not throw.
		String result = "";
		if (md5sign.equals(sign)) {
			if ("1".equals(status)) {
				logger.info("notify:orderid:{}-->支付成功",sdorderno);
				result = "OK";
				try {
					//更新订单
					orderService.notifyOrder(sdorderno,1);
				}catch (Exception e){
					logger.info("notify:orderid:{}-->支付失败,更新数据库订单状态为 支付成功失败",sdorderno);
					result = "支付失败";

				}

			} else {
				logger.info("notify:orderid:{}-->支付失败",sdorderno);
				result = "支付失败";

				// A signed request with a status other than "1" sets the order to state 2. The
				// result is already "支付失败", so a count below 1 only adds a log line.
				Integer dbresult = orderService.changeOrderStatus(sdorderno,2);
				if(dbresult < 1){
					logger.info("notify:orderid:{}-->支付失败,更新数据库订单状态为 支付失败 发生异常",sdorderno);
					result = "支付失败";
				}
			}
		} else {
			logger.info("notify:orderid:{}-->验签失败",sdorderno);
			// A failed signature check leaves the order unchanged and returns "验签失败".
			result = "验签失败";
		}
		return result;
	}





}
