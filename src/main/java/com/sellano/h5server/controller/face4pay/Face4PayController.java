/*
 * Creates an order for a user and package, sends a signed request to a third-party payment
 * gateway, and redirects the browser to the gateway's jump URL. It also verifies the gateway's
 * signed return and notification requests. The two entry endpoints differ only in the PayTypeModel
 * they read from Face4PayConfig, and both go through buildPayPage. Requests are signed by putting
 * the parameters in a key-sorted TreeMap, passing it to SignUtil.signData, appending "&key=" plus
 * the configured app key, and taking an MD5 of the result. The callback and notify endpoints
 * rebuild the same map from the request parameters, leaving out sign, so that the two sides can
 * compare signatures.
 */
package com.sellano.h5server.controller.face4pay;

import com.alibaba.fastjson.JSONObject;
import com.sellano.common.enums.MessageInfoConstant;
import com.sellano.common.exception.AppException;
import com.sellano.common.utils.http.HttpClient;
import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.model.PayTypeModel;
import com.sellano.db.model.h5api.BuildOrderResultModel;
import com.sellano.db.server.IMhOrderService;
import com.sellano.db.server.IMhUserService;
import com.sellano.h5server.config.Face4PayConfig;
import com.sellano.h5server.controller.face4pay.utils.MD5Utils;
import com.sellano.h5server.controller.face4pay.utils.SignUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiParam;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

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

/**
 * Only registered when the "face4pay" Spring profile is active, so none of these endpoints exist
 * under other profiles.
 */
@RestController
@Profile("face4pay")
@RequestMapping(value = "/pay/wy")
@Api(value = "Face4PayController", tags = {"Face4PayController 支付控制器"})
public class Face4PayController {

    private static final Logger logger = LoggerFactory.getLogger(Face4PayController.class);

    @Autowired
    private IMhOrderService orderService;
    @Autowired
    private IMhUserService userService;

    // Supplies the merchant id, app key, gateway URL, callback URLs and per-channel PayTypeModel
    // used both to sign outgoing requests and to verify incoming ones.
    @Autowired
    private Face4PayConfig face4PayConfig;

    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "toWxPay", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public void toWxPay(
            HttpServletRequest request,
            HttpServletResponse response,
            @ApiParam(value = "套餐ID") @RequestParam(value = "goodsId", required = true) Long goodsId,
            @ApiParam(value = "uid") @RequestParam(value = "uid", required = true) Long uid) throws NoSuchAlgorithmException {
        logger.info("执行支付调用");
        // Uses the WeChat channel settings from config; toAliPay is identical apart from passing
        // the Alipay channel.
        buildPayPage(uid, goodsId, this.face4PayConfig.getWxpay(), request, response);
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "toAliPay", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public void toAliPay(
            HttpServletRequest request,
            HttpServletResponse response,
            @ApiParam(value = "套餐ID") @RequestParam(value = "goodsId", required = true) Long goodsId,
            @ApiParam(value = "uid") @RequestParam(value = "uid", required = true) Long uid) throws NoSuchAlgorithmException {
        logger.info("执行支付调用");
        buildPayPage(uid, goodsId, this.face4PayConfig.getAlipay(), request, response);
    }

    // 下单并跳转第三方支付页
    private void buildPayPage(Long userId, Long goodsId, PayTypeModel payType, HttpServletRequest request, HttpServletResponse response) {
        // The user must exist and must not have status 0, or an AppException is thrown before any
        // order is created.
        if (goodsId == null || userId == null) {
            throw new AppException(MessageInfoConstant.PRRAMS_IS_NULL);
        }
        // 检查用户是否存在
        MhUserEntity userInfo = this.userService.queryByPrimaryKey(userId);
        if (userInfo == null) {
            throw new AppException(MessageInfoConstant.USER_IS_NULL);
        }
        // 检查用户状态
        if (0 == userInfo.getStatus()) {
            throw new AppException(MessageInfoConstant.ACCOUNT_IS_LOCKED);
        }
        // A null model from buildOrder is treated as an order-creation failure in the else branch
        // at the end.
        BuildOrderResultModel model = null;
        if (userId != null) {
            //生成订单
            model = orderService.buildOrder(userId, goodsId, payType);
        }
        if (model != null) {
            try {
                // A TreeMap keeps the keys in natural String order, so signData sees the same
                // order on this side and on the verification side whatever order the puts happen
                // in.
                TreeMap<String, Object> map = new TreeMap<>();
                //商户号
                map.put("merId", this.face4PayConfig.getMerchantId());
                //订单号
                map.put("merOrderNo", model.getOrderNo());
                //异步回调
                map.put("notifyUrl", this.face4PayConfig.getNotifyurl());
                //同步回调
                map.put("callbackUrl", this.face4PayConfig.getCallbackurl());
                //通知方式
                map.put("notifyType", "0");
                //订单标题
                map.put("orderTitle", "goods");
                //订单描述
                map.put("orderDesc", "goods");
                // The channel code from the PayTypeModel is what tells the gateway WeChat or
                // Alipay; payType itself is fixed to "wap".
                map.put("payPlat", payType.getCode());
                //支付方式
                map.put("payType", "wap");
                //订单金额
                map.put("orderAmt", model.getMoney());
                // The client IP is taken from the proxy headers when they are present (see
                // getLocalIp).
                map.put("ip", getLocalIp(request));
                String signData = SignUtil.signData(map);
                // The app key is appended after the sorted parameter string and is never sent
                // itself; sign is added to the map only after hashing, so it is not part of its
                // own input.
                String temp = signData + "&key=" + this.face4PayConfig.getAppkey();
                logger.info("sign temp===>" + signData);
                String sign = MD5Utils.md5(temp);
                logger.info("sign===>" + sign);
                map.put("sign", sign);
                // The whole map, including sign, is posted to the gateway, and the body is
                // expected to be JSON.
                String resData = HttpClient.post(this.face4PayConfig.getPayUrl(), map);
                logger.info("resp===》" + resData);
                if (StringUtils.isNotBlank(resData)) {
                    JSONObject json = JSONObject.parseObject(resData);
                    // Only a JSON object containing jumpUrl leads to a redirect; a blank body or a
                    // missing key raises an error.
                    if (json != null && json.containsKey("jumpUrl")) {
                        //string转码
                        response.sendRedirect(urlEncoderJumpUrl(json.getString("jumpUrl")));
                    } else {
                        throw new AppException(MessageInfoConstant.COMMON_ERROR_CODE);
                    }
                } else {
                    throw new AppException(MessageInfoConstant.COMMON_ERROR_CODE);
                }
            } catch (Exception e) {
                // Every exception inside the try lands here and is rethrown as COMMON_ERROR_CODE,
                // including the AppExceptions thrown just above and IO errors from sendRedirect.
                logger.error("请求第三方支付失败！", e);
                throw new AppException(MessageInfoConstant.COMMON_ERROR_CODE);
            }
        } else {
            logger.error("创建订单失败！");
            throw new AppException(MessageInfoConstant.COMMON_ERROR_CODE);
        }
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "callbackbak", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public ModelAndView callback(HttpServletRequest request) throws NoSuchAlgorithmException {
        // Verifies the signed return redirect and renders a view with a status text, without
        // changing the order.
        logger.info("支付回调");
        String merId = request.getParameter("merId");     // 商戶id
        String merOrderNo = request.getParameter("merOrderNo");   // 商戶訂單號
        String payNo = request.getParameter("payNo");//平台訂單號
        String payStatus = request.getParameter("payStatus");//交易碼
        String payDate = request.getParameter("payDate");   //交易日期
        String orderTitle = request.getParameter("orderTitle");  //訂單標題
        String orderDesc = request.getParameter("orderDesc");   //訂單描述
        String orderAmt = request.getParameter("orderAmt");   //訂單原始金額
        String realAmt = request.getParameter("realAmt");   //實際支付金額
        String sign = request.getParameter("sign");   //簽名值
        //排序
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        // The map holds the same nine fields the gateway signed; a parameter that is absent is put
        // in as null.
        map.put("merId", merId);
        map.put("merOrderNo", merOrderNo);
        map.put("payNo", payNo);
        map.put("payStatus", payStatus);
        map.put("payDate", payDate);
        map.put("orderTitle", orderTitle);
        map.put("orderDesc", orderDesc);
        map.put("orderAmt", orderAmt);
        map.put("realAmt", realAmt);
        String temp = SignUtil.signData(map) + "&key=" + this.face4PayConfig.getAppkey();
        String tempsign = MD5Utils.md5(temp);
        String result = "";
        // Any other payStatus value, or a signature mismatch, leaves result empty.
        if (sign.equals(tempsign)) {
            if ("2".equals(payStatus)) {
                result = "OK";
                logger.info("callback:orderid:{}-->支付成功", merOrderNo);
            } else if ("0".equals(payStatus)) {
                result = "订单初始化";
                logger.info("callback:orderid:{}-->" + result, merOrderNo);
            } else if ("1".equals(payStatus)) {
                result = "支付中 ";
                logger.info("callback:orderid:{}-->" + result, merOrderNo);
            } else if ("-1".equals(payStatus)) {
                result = " 订单超时  ";
                logger.info("callback:orderid:{}-->" + result, merOrderNo);
            }
        } else {
            logger.info("callback:orderid:{}-->验签失败", merOrderNo);
        }
        // The template reads isOk: "OK" for status "2", a descriptive text for 0, 1 and -1, and
        // empty otherwise.
        ModelAndView view = new ModelAndView("baolipay/callback");
        view.addObject("isOk", result);
        return view;
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @RequestMapping(value = "notifybak", produces = "application/json;charset=UTF-8", method = {RequestMethod.GET, RequestMethod.POST})
    public String notify(HttpServletRequest request) throws NoSuchAlgorithmException {
        // Server-to-server notification; the returned string is written directly as the response
        // body because the class is a RestController.
        logger.info("支付通知");
        String merId = request.getParameter("merId");     // 商戶id
        String merOrderNo = request.getParameter("merOrderNo");   // 商戶訂單號
        String payNo = request.getParameter("payNo");//平台訂單號
        String payStatus = request.getParameter("payStatus");//交易碼
        String payDate = request.getParameter("payDate");   //交易日期
        String orderTitle = request.getParameter("orderTitle");  //訂單標題
        String orderDesc = request.getParameter("orderDesc");   //訂單描述
        String orderAmt = request.getParameter("orderAmt");   //訂單原始金額
        String realAmt = request.getParameter("realAmt");   //實際支付金額
        String sign = request.getParameter("sign");   //簽名值
        //排序
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("merId", merId);
        map.put("merOrderNo", merOrderNo);
        map.put("payNo", payNo);
        map.put("payStatus", payStatus);
        map.put("payDate", payDate);
        map.put("orderTitle", orderTitle);
        map.put("orderDesc", orderDesc);
        map.put("orderAmt", orderAmt);
        map.put("realAmt", realAmt);
        // The signature is recomputed the same way as in callback, from the same nine parameters.
        String temp = SignUtil.signData(map) + "&key=" + this.face4PayConfig.getAppkey();
        String tempsign = MD5Utils.md5(temp);
        String result = "";
        if (sign.equals(tempsign)) {
            if ("2".equals(payStatus)) {
                //成功
                result = "OK";
                // For status "2" the response is "OK" only if notifyOrder(merOrderNo, 1) does not
                // throw; any exception changes the reply to "支付失败".
                try {
                    this.orderService.notifyOrder(merOrderNo, 1);
                } catch (Exception e) {
                    logger.info("notify:orderid:{}-->支付失败,更新数据库订单状态为 支付失败", merOrderNo);
                    result = "支付失败";
                }
            } else if ("-1".equals(payStatus)) {
                //失败
                Integer dbresult = this.orderService.changeOrderStatus(merOrderNo, 2);
                // changeOrderStatus returns a count; a value below 1 means no order row was
                // changed, so the reply becomes "支付失败", and otherwise the reply stays empty.
                if (dbresult < 1) {
                    logger.info("notify:orderid:{}-->支付失败,更新数据库订单状态为 支付失败 发生异常", merOrderNo);
                    result = "支付失败";
                }
            }
        } else {
            logger.info("callback:orderid:{}-->验签失败", merOrderNo);
        }
        // An empty string is returned for a signature mismatch, for statuses other than "2" and
        // "-1", and for a successful "-1" update.
        return result;
    }

    // 依次取 X-Real-IP / X-Forwarded-For 的首个地址 / 远端地址作客户端IP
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
            // Whenever X-Real-IP is present it is the value returned, whatever X-Forwarded-For
            // contains.
            if (realIp.equals(forwarded)) {
                ip = realIp;
            } else {
                if (forwarded != null) {
                    forwarded = forwarded.split(",")[0];

                }
                ip = realIp;
            }

        }
        return ip;
    }

    /**
     *
     * deeplink转码
     *
     */
    private String urlEncoderJumpUrl(String junpUrl) {
        String url = junpUrl;
        int index = url.indexOf("=") + 1;
        String deeplink = url.substring(index);
        String frist = url.substring(0, index);
        // The one-argument URLEncoder.encode uses the platform default charset, and it encodes
        // later "&" and "=" characters in the tail as well.
        url = frist + URLEncoder.encode(deeplink);
        return url;
    }
}
