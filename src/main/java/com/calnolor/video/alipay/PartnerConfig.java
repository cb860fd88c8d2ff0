package com.calnolor.video.alipay;

/**
 * 密钥管理.
 */
public class PartnerConfig {

	// 商户PID
	public final static String PARTNER = "YOUR_PARTNER_ID";
	// 商户收款支付宝账号
	public final static String SELLER = "YOUR_PARTNER_ID";
	// 商户(RSA)私钥
	public final static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	// 支付宝(RSA)公钥
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDSx3uXi7QdzrYurM66i3f/VLWl6h6Fyhfs7t3B WfV0jTpuun21Y3/Ynfz9fYrPCZoLzYusI/+3sQngJeWLomzQ/r+T/sVOcj5Zhrqpbp4SWEYhnyUt FYXG50G1RbtSZS+Hm2YGt5hVoGqPr+ykMgrMrnz3B0rXGQn8RpQRS0HD9wIDAQAB";
	
	// 支付宝插件名称
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";

}
