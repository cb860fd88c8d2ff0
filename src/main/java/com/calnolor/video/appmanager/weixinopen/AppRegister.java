/*
 * Receives any broadcast and, for each one, creates a WeChat API object from the context and
 * registers this app's id with WeChat.
 */
package com.calnolor.video.appmanager.weixinopen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		
		// 将该app注册到微信
		msgApi.registerApp("YOUR_WX_APP_ID");
	}
	

}
