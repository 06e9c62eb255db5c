/*
 * Carries the same set of gateway settings as the pay section, but bound from the face4pay prefix
 * of application-pay.yml. Spring fills the fields through the setters when it creates the
 * component, and callers read them through the getters; wxpay and alipay come from nested sub-keys
 * as PayTypeModel objects.
 */
package com.sellano.h5server.config;

import com.sellano.db.model.PayTypeModel;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Several config classes share application-pay.yml and are kept apart only by their prefixes, so
 * renaming face4pay here needs the yml key renamed too.
 */
@Component
@ConfigurationProperties(locations = "application-pay.yml", prefix="face4pay")
public class Face4PayConfig {
	/**商户ID*/
	private String merchantId;
	/**密钥 */
	private String appkey;
	/**支付地址*/
	private String payUrl;
	/**异步通知*/
	private String notifyurl;
	/**同步跳转*/
	private String callbackurl;

	/**微信支付功能*/
	private PayTypeModel wxpay;
	/**支付宝支付*/
	private PayTypeModel alipay;
	
	
	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public String getNotifyurl() {
		return notifyurl;
	}

	public void setNotifyurl(String notifyurl) {
		this.notifyurl = notifyurl;
	}

	public String getCallbackurl() {
		return callbackurl;
	}

	public void setCallbackurl(String callbackurl) {
		this.callbackurl = callbackurl;
	}

	public PayTypeModel getWxpay() {
		return wxpay;
	}

	public void setWxpay(PayTypeModel wxpay) {
		this.wxpay = wxpay;
	}

	public PayTypeModel getAlipay() {
		return alipay;
	}

	public void setAlipay(PayTypeModel alipay) {
		this.alipay = alipay;
	}

}
