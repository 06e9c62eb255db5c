/*
 * Creates a gateway order for a user's goods through a signed JSON POST and redirects the browser
 * to the pay URL the gateway returns; it also checks signed JSON callbacks and notifications.
 * toWxPay runs buildPayPage, which checks the user, builds the order through IMhOrderService,
 * signs the merged business and common fields with Utils.getSign and sends them with
 * Utils.sendPostJson. callbackwx and notifywx read the raw request body, recompute the signature
 * over five fields and write "success" when it matches. Only notifywx marks the order paid through
 * notifyOrder. The controller is active only under the "ronyipay" profile.
 */
package com.sellano.h5server.controller.ronyipay;

import com.alibaba.fastjson.JSONObject;
import com.sellano.common.enums.MessageInfoConstant;
import com.sellano.common.exception.AppException;
import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.model.PayTypeModel;
import com.sellano.db.model.h5api.BuildOrderResultModel;
import com.sellano.db.server.IMhOrderService;
import com.sellano.db.server.IMhUserService;
import com.sellano.h5server.config.RonyiPayConfig;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiParam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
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
@Profile("ronyipay")
@RequestMapping("/pay/wy")
@Api(value = "RonyiPayController", tags = "RonyiPayController 支付控制器")
public class RonyiPayController {
    private static final Logger logger = LoggerFactory.getLogger(RonyiPayController.class);
    @Autowired
    private IMhOrderService orderService;
    @Autowired
    private IMhUserService userService;

    @Autowired
    private RonyiPayConfig payConfig;

    /**
     * Formats the amount with exactly two decimals: "12" becomes "12.00", and "0.5" becomes ".50"
     * because the integer part uses "#".
     */
    private DecimalFormat df = new DecimalFormat("#.00");

    @ApiImplicitParams({@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "toWxPay", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public ModelAndView toWxPay(HttpServletRequest request,HttpServletResponse response,
                                 @ApiParam(value = "套餐ID") @RequestParam(value = "goodsId", required = true) Long goodsId,
                                 @ApiParam(value = "uid") @RequestParam(value = "uid", required = true) Long uid) throws NoSuchAlgorithmException, IOException {

        logger.info("执行支付调用");
        return buildPayPage(uid, goodsId, payConfig.getWxpay(),request,response);
    }


    /**
     * Returns null after sendRedirect so that Spring renders no view. Both a null order and a
     * blank gateway response end in the "juxinpay/error" view.
     */
    private ModelAndView buildPayPage(Long userId, Long goodsId, PayTypeModel payType,HttpServletRequest request,HttpServletResponse response) throws NoSuchAlgorithmException, IOException {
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
        BuildOrderResultModel model = null;
        // userId was checked for null above, so buildOrder always runs here.
        if (userId != null) {
            model = orderService.buildOrder(userId, goodsId, payType);
        }
        if (model != null) {
            //支付接口参数
            Map<String, Object> post = new HashMap<>();
            //支付方式
            post.put("paytype", payType.getCode());
            //商家订单号
            post.put("out_trade_no", model.getOrderNo());
            //异步通知回调
            post.put("notify_url", payConfig.getNotifyurl());
            //同步通知地址
            post.put("return_url", payConfig.getCallbackurl());
            post.put("goodsname","goods");
            //支付金额
            post.put("total_fee", df.format(Double.valueOf(model.getMoney())));
            // requestip is the client address chosen by getLocalIp.
            post.put("requestip",getLocalIp(request));
            Map<String, Object> body = new HashMap<>();

            UUID uuid = UUID.randomUUID();

            //接口公共参数
            //商户ID
            body.put("mchid",payConfig.getMerchantId());
            //时间戳(秒)
            body.put("timestamp",System.currentTimeMillis()/1000);
            //随机字符串
            body.put("nonce",uuid);
            // The sign covers the union of post and body before "sign" and "data" are added to
            // body, so neither of those is part of the signed set. A key present in both maps
            // would take body's value.
            Map<String, Object> signParams = new HashMap<>();

            signParams.putAll(post);
            signParams.putAll(body);

            body.put("sign",Utils.getSign(signParams, payConfig.getAppkey()));

            body.put("data", post);
            JSONObject json = new JSONObject(body);

            String result = Utils.sendPostJson(payConfig.getPayUrl(), json.toJSONString());

            logger.info(result);
            if(StringUtils.isNotBlank(result)){
                // Expects a response shaped like {"data":{"payurl":...}} and redirects to that
                // payurl.
                JSONObject data = JSONObject.parseObject(result);
                JSONObject info = data.getJSONObject("data");
                String  payUrl = info.getString("payurl");
                response.sendRedirect(payUrl);
                return null;
            }
        } else {
            ModelAndView view = new ModelAndView("juxinpay/error");
            view.addObject("errorInfo", "订单异常");
            return view;
        }
        ModelAndView view = new ModelAndView("juxinpay/error");
        view.addObject("errorInfo", "订单异常");
        return view;
    }


    @ApiImplicitParams({@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "callbackwx", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public void callback(HttpServletRequest request,HttpServletResponse resp) throws NoSuchAlgorithmException, IOException {
        logger.info("支付回调");
        resp.setContentType("text/plain");
        resp.setCharacterEncoding("utf-8");
        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
        StringBuffer sb = new StringBuffer("");
        String temp;
        while ((temp = br.readLine()) != null) {
            sb.append(temp);
        }
        br.close();
        String result = sb.toString();
        logger.info(result);
        if(result==null||result.equals("")){
            return;
        }
        JSONObject js = JSONObject.parseObject(sb.toString());

        Map<String, Object> post = new HashMap<>();
        post.put("trade_no",js.getString("trade_no"));
        post.put("total_fee",js.getString("total_fee"));
        post.put("out_trade_no",js.getString("out_trade_no"));
        post.put("tradingfee",js.getString("tradingfee"));
        post.put("paysucessdate",js.getString("paysucessdate"));

        // Only these five fields are signed; the received "sign" and any other body fields are
        // excluded from their own check.
        String sign = Utils.getSign(post, payConfig.getAppkey());

       String sign2 = js.getString("sign");
        if(sign.equals(sign2)){
           logger.info( "callback:orderid:{}-->支付成功",js.getString("out_trade_no"));

           resp.getWriter().write("success");
       }

    }


    @ApiImplicitParams({@ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "notifywx", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public void notify(HttpServletRequest request,HttpServletResponse resp) throws NoSuchAlgorithmException, IOException {
        logger.info("支付通知");
        resp.setContentType("text/plain");
        resp.setCharacterEncoding("utf-8");
        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
        StringBuffer sb = new StringBuffer("");
        String temp;
        while ((temp = br.readLine()) != null) {
            sb.append(temp);
        }
        br.close();
        String result = sb.toString();
        logger.info(result);


        if(result==null||result.equals("")){
            return;
        }
        JSONObject js = JSONObject.parseObject(sb.toString());

        Map<String, Object> post = new HashMap<>();
        String orderNo=js.getString("out_trade_no");
        post.put("trade_no",js.getString("trade_no"));
        post.put("total_fee",js.getString("total_fee"));
        post.put("out_trade_no",js.getString("out_trade_no"));
        post.put("tradingfee",js.getString("tradingfee"));
        post.put("paysucessdate",js.getString("paysucessdate"));
        String sign = Utils.getSign(post, payConfig.getAppkey());

        String sign2 = js.getString("sign");
        if(sign.equals(sign2)){
            logger.info( "callback:orderid:{}-->支付成功",js.getString("out_trade_no"));
            try {
                orderService.notifyOrder(orderNo, 1);
            } catch (Exception e) {
                logger.info("notify:orderid:{}-->支付失败,更新数据库订单状态为 支付成功失败", orderNo);
            }
            resp.getWriter().write("success");
        } else {
            logger.info("notify:orderid:{}-->验签失败", orderNo);
        }
}

    /**
     * Chooses the client address: X-Real-IP is used whenever it is present; otherwise the first,
     * trimmed entry of X-Forwarded-For; otherwise getRemoteAddr. For example, with no X-Real-IP
     * and an X-Forwarded-For of "A, B", the result is "A".
     */
    public static String getLocalIp(HttpServletRequest request) {
        String remoteAddr = request.getRemoteAddr();
        String forwarded = request.getHeader("X-Forwarded-For");
        String realIp = request.getHeader("X-Real-IP");

        String ip = null;
        if (realIp == null) {
            if (forwarded == null) {
                ip = remoteAddr;
            } else {
                ip = forwarded.split(",")[0].trim();
            }
        } else {
            if (realIp.equals(forwarded)) {
                ip = realIp;
            } else {
                if(forwarded != null){
                    forwarded = forwarded.split(",")[0];
                }
                ip = realIp;
            }
        }
        return ip;
    }
}
