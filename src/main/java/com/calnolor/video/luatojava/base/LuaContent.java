package com.calnolor.video.luatojava.base;

import org.json.JSONArray;

/**
 * A plug-in that Lua calls through LuaManager by the name it is registered under.
 */
public abstract class LuaContent {

	/**
	 * Runs an action with the arguments Lua passed. A synchronous action's result goes straight
	 * back to Lua; an asynchronous one's is handed on through LuaManager.nativeAsyncRet.
	 */
	public abstract LuaResult execute(String action, JSONArray args, String callbackId);

	/**
	 * Every action is synchronous unless a subclass overrides this. LuaManager then hands the
	 * result straight back from exec.
	 */
	public boolean isSynch(String action) {
		return true;
	}
}
