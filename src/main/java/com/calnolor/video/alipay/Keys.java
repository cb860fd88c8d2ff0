package com.calnolor.video.alipay;

/**
 * 密钥管理.
 */
public final class Keys {

	// 合作身份者id，以2088开头的16位纯数字
	public static final String DEFAULT_PARTNER = "";
	// 收款支付宝账号
	public static final String DEFAULT_SELLER = "";
	// 商户(RSA)私钥
	public static final String PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	// 支付宝(RSA)公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDSx3uXi7QdzrYurM66i3f/VLWl6h6Fyhfs7t3B WfV0jTpuun21Y3/Ynfz9fYrPCZoLzYusI/+3sQngJeWLomzQ/r+T/sVOcj5Zhrqpbp4SWEYhnyUt FYXG50G1RbtSZS+Hm2YGt5hVoGqPr+ykMgrMrnz3B0rXGQn8RpQRS0HD9wIDAQAB";
}
