package com.calnolor.video.luatojava;

import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;

import org.json.JSONArray;

/**
 * Tells Lua what the app's own screens report, such as the splash ad that has closed.
 */
public class ClutterLuaContent extends LuaContent {
	private static final String ACTION_SetListen = "setListen";
	private static ClutterLuaContent instance = null;
	/**
	 * Static and replaced by each setListen, so only the latest Lua callback receives values.
	 */
	private static String CBID_Listen = null;

	public static ClutterLuaContent getInstance() {
		if (instance == null) {
			instance = new ClutterLuaContent();
		}
		return instance;
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		// Any other action is ignored but is still answered with OK.
		if (action.equals(ACTION_SetListen)) {
			CBID_Listen = callbackId;
		}
		return new LuaResult(Status.OK);
	}

	/** Hands value to the callback Lua registered with setListen, if any. */
	public void sendhandler(String value) {
		// Values sent before Lua has called setListen are dropped.
		if (CBID_Listen != null) {
			LuaManager.getInstance().nativeAsyncRet(CBID_Listen, value);
		}
	}
}
