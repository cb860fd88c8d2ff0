/* Stand-in for WeChat's open SDK API (see WXAPIFactory). */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
