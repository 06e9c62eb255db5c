/*
 * Builds a signed payment form page for a user's goods order and handles the two return paths from
 * the payment gateway. toAliPay hands off to buildPayPage, which checks the user, creates the
 * order through IMhOrderService and puts the signed form fields into the "baolipay/pay" view.
 * callback and notify each rebuild a signature string from the request parameters plus the
 * configured app key and compare it with the "sign" parameter. Only notify changes order state,
 * marking the order paid through notifyOrder or failed through changeOrderStatus. The controller
 * is active only under the "commonpay" profile.
 */
package com.sellano.h5server.controller.commonpay;

import com.sellano.common.enums.MessageInfoConstant;
import com.sellano.common.exception.AppException;
import com.sellano.common.utils.DateUtil;
import com.sellano.common.utils.WyPayMd5;
import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.model.PayTypeModel;
import com.sellano.db.model.h5api.BuildOrderResultModel;
import com.sellano.db.server.IMhOrderService;
import com.sellano.db.server.IMhUserService;
import com.sellano.h5server.config.CommonPayConfig;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiParam;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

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
@Profile("commonpay")
@RequestMapping("/pay/wy")
@Api(value = "CommonPayController", tags = "CommonPayController 支付控制器")
public class CommonPayController {
    private static final Logger logger = LoggerFactory.getLogger(CommonPayController.class);
    @Autowired
    private IMhOrderService orderService;
    @Autowired
    private IMhUserService userService;

    @Autowired
    private CommonPayConfig commonPayConfig;

    @ApiImplicitParams({@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "toAliPay", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public ModelAndView toAliPay(HttpServletRequest request,
                                 @ApiParam(value = "套餐ID") @RequestParam(value = "goodsId", required = true) Long goodsId,
                                 @ApiParam(value = "uid") @RequestParam(value = "uid", required = true) Long uid) throws NoSuchAlgorithmException {
        logger.info("执行支付调用");
        return buildPayPage(uid, goodsId, commonPayConfig.getAlipay());
    }


    /**
     * Throws AppException for a null id, an unknown user or a user whose status is 0. Otherwise it
     * returns the pay view, or the "baolipay/error" view when buildOrder returns null.
     */
    private ModelAndView buildPayPage(Long userId, Long goodsId, PayTypeModel payType) throws NoSuchAlgorithmException {

        if (goodsId == null || userId == null) {
            throw new AppException(MessageInfoConstant.PRRAMS_IS_NULL);
        }
        MhUserEntity userInfo = userService.queryByPrimaryKey(userId);
        if (userInfo == null) {
            throw new AppException(MessageInfoConstant.USER_IS_NULL);
        }
        if (0 == userInfo.getStatus()) {
            throw new AppException(MessageInfoConstant.ACCOUNT_IS_LOCKED);
        }
        ModelAndView view = new ModelAndView("baolipay/pay");
        BuildOrderResultModel model = null;
        // userId was already checked for null above, so this guard always passes and buildOrder is
        // always called here.
        if (userId != null) {
            model = orderService.buildOrder(userId, goodsId, payType);
        }
        if (model != null) {
            String pay_amount = model.getMoney();
            //订单创建时间 发起支付申请时间
            String pay_applydate = DateUtil.dateFormat1(new Date());
            String pay_bankcode = payType.getCode();
            String pay_callbackurl = commonPayConfig.getCallbackurl();
            String pay_notifyurl = commonPayConfig.getNotifyurl();
            String pay_memberid = commonPayConfig.getMerchantId();
            String pay_orderid = model.getOrderNo();
            //拼入密钥
            String stringSignTemp = "pay_amount=" + pay_amount + "&pay_applydate=" + pay_applydate + "&pay_bankcode=" + pay_bankcode + "&pay_callbackurl=" + pay_callbackurl
                    + "&pay_memberid=" + pay_memberid + "&pay_notifyurl=" + pay_notifyurl + "&pay_orderid=" + pay_orderid + "&key=" + commonPayConfig.getAppkey() + "";
            String pay_md5sign = WyPayMd5.md5(stringSignTemp);
            view.addObject("pay_orderid", pay_orderid);
            view.addObject("pay_memberid", pay_memberid);
            view.addObject("appkey", commonPayConfig.getAppkey());
            view.addObject("pay_applydate", pay_applydate);
            view.addObject("pay_bankcode", pay_bankcode);
            view.addObject("pay_notifyurl", pay_notifyurl);
            view.addObject("pay_callbackurl", pay_callbackurl);
            view.addObject("pay_amount", pay_amount);
            view.addObject("pay_md5sign", pay_md5sign);
            // pay_productname is sent with the form but is not part of the signed string, so
            // changing it leaves pay_md5sign unchanged.
            view.addObject("pay_productname", "goods");
            // payUrl is the gateway address the page submits the form to.
            view.addObject("payUrl", commonPayConfig.getPayUrl());
        } else {
            // The pay view is replaced entirely, so none of the form fields reach the error page.
            view = new ModelAndView("baolipay/error");
            view.addObject("errorInfo", "订单异常");
        }
        return view;
    }


    @ApiImplicitParams({@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "callback", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public ModelAndView callback(HttpServletRequest request) throws NoSuchAlgorithmException {
        logger.info("支付回调");
        String memberid = request.getParameter("memberid");//商户号
        String orderid = request.getParameter("orderid");//订单号
        String amount = request.getParameter("amount");//交易金额
        String datetime = request.getParameter("datetime");//交易时间
        String returncode = request.getParameter("returncode");
        String transaction_id = request.getParameter("transaction_id");//支付流水号
        // attach is read but is neither kept nor included in the signature.
        request.getParameter("attach");
        String sign = request.getParameter("sign");//签名
        // Uses the same alphabetical key=value layout as the outgoing signature, over the
        // gateway's result fields, with the app key last.
        String SignTemp = "amount=" + amount + "&datetime=" + datetime + "&memberid=" + memberid + "&orderid=" + orderid
                + "&returncode=" + returncode + "&transaction_id=" + transaction_id + "&key=" + commonPayConfig.getAppkey() + "";
        String md5sign = WyPayMd5.md5(SignTemp);
        String result = "false";
        if (sign.equals(md5sign)
        ) {
            // Only returncode "00" counts as success. For example, a valid sign with returncode
            // "01" leaves result as "false".
            if (returncode.equals("00")) {
                result = "OK";
                logger.info("callback:orderid:{}-->支付成功", orderid);
            } else {
                logger.info("callback:orderid:{}-->支付失败", orderid);
            }
        } else {
            logger.info("callback:orderid:{}-->验签失败", orderid);
        }
        ModelAndView view = new ModelAndView("baolipay/callback");
        view.addObject("isOk", result);
        return view;
    }


    @ApiImplicitParams({@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "notify", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public String notify(HttpServletRequest request) throws NoSuchAlgorithmException {
        logger.info("支付通知");
        //商户ID
        String memberid = request.getParameter("memberid");
        //订单号
        String orderid = request.getParameter("orderid");
        //交易金额
        String amount = request.getParameter("amount");
        String datetime = request.getParameter("datetime");
        String returncode = request.getParameter("returncode");
        String transaction_id = request.getParameter("transaction_id");
        request.getParameter("attach");
        String sign = request.getParameter("sign");
        String keyValue = commonPayConfig.getAppkey();
        //拼接签名字符串
        String params = "amount=" + amount + "&datetime=" + datetime + "&memberid=" + memberid + "&orderid=" + orderid
                + "&returncode=" + returncode + "&transaction_id=" + transaction_id;
        // params is kept without the key so that the log line below records the signed fields but
        // not the app key.
        String SignTemp = params + "&key=" + keyValue + "";
        logger.info("支付通知接收到的参数：{}",params);
        String md5sign = WyPayMd5.md5(SignTemp);
        String result = "";
        if (sign.equals(md5sign)) {
            if (returncode.equals("00")) {
                logger.info("notify:orderid:{}-->支付成功", orderid);
                result= "OK";
                // Exceptions from notifyOrder are caught so the handler still answers; the reply
                // becomes "支付失败" instead of "OK".
                try {
                    orderService.notifyOrder(orderid, 1);
                } catch (Exception e) {
                    logger.info("notify:orderid:{}-->支付失败,更新数据库订单状态为 支付成功失败", orderid);
                    result= "支付失败";
                }
            } else {
                logger.info("notify:orderid:{}-->支付失败", orderid);
                result= "支付失败";

                // Status 2 is written for any non-"00" return code. A result below 1 means no row
                // changed, which is only logged because result already holds "支付失败".
                Integer dbresult = orderService.changeOrderStatus(orderid, 2);
                if (dbresult < 1) {
                    logger.info("notify:orderid:{}-->支付失败,更新数据库订单状态为 支付失败 发生异常", orderid);
                    result= "支付失败";
                }
            }
        } else {
            logger.info("notify:orderid:{}-->验签失败", orderid);
            result= "验签失败";
        }
        return result;
    }

}
