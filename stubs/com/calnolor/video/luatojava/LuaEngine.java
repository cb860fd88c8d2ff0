/*
 * Stand-in for the Lua engine, the native host that runs the app's scripts and is not rebuilt
 * here: it only receives what LuaManager.nativeAsyncRet hands over, in order, until its caller
 * takes it.
 */
package com.calnolor.video.luatojava;

import java.util.ArrayList;
import java.util.List;

public class LuaEngine {

	private static final List<String[]> returned = new ArrayList<String[]>();

	static synchronized void asyncRet(String callbackId, String result) {
		returned.add(new String[] { callbackId, result });
	}

	/** The (callbackId, result) pairs received since the last call. */
	public static synchronized List<String[]> take() {
		List<String[]> taken = new ArrayList<String[]>(returned);
		returned.clear();
		return taken;
	}
}
