/*
 * Stand-in for WeChat's open SDK: there is no WeChat client here, so registerApp only records the
 * app id in registeredApps.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

	public static final List<String> registeredApps = new CopyOnWriteArrayList<String>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return registeredApps.add(id);
			}
		};
	}
}
