/*
 * Launch screen. It stores itself in appActivity for the plug-ins, registers five plug-in
 * factories with LuaManager by name, then opens SplashActivity.
 */
package com.calnolor.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnolor.video.dlna.DlnaObserver;
import com.calnolor.video.luatojava.ClutterLuaContent;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.munion.MunionObserver;
import com.calnolor.video.unipay.UniPayObserver;
import com.lanvezo.mago.SplashActivity;
import com.lanvezo.qqShare.QQShare;

/**
 * The launcher: keeps itself as the plug-ins' context, registers the plug-ins Lua calls by name,
 * and opens the splash screen.
 */
public class VenusActivity extends Activity {

	public static Activity appActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before any plug-in exists, because plug-ins are only created on their first
		// Lua call.
		appActivity = this;
		LuaManager lua = LuaManager.getInstance();
		// addPlugin only stores the factory and drops any instance already made, so after the
		// activity is recreated each name gets a fresh plug-in on its next call.
		lua.addPlugin("dlna", DlnaObserver::getInstance);
		lua.addPlugin("unipay", UniPayObserver::getInstance);
		lua.addPlugin("munion", MunionObserver::getInstance);
		// A new QQShare is built each time the factory runs; the other factories return their
		// singletons.
		lua.addPlugin("qqshare", QQShare::new);
		lua.addPlugin("clutter", ClutterLuaContent::getInstance);
		startActivity(new Intent(this, SplashActivity.class));
	}
}
