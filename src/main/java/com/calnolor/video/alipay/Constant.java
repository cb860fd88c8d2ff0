package com.calnolor.video.alipay;

/**
 * 参数配置.
 */
public class Constant {

	// 支付宝插件名称
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";
	
	// 服务器地址.
	public static final String server_url = "https://msp.alipay.com/x.htm";
	
}
