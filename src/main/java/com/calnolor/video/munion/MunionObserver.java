/*
 * Records the callback id that Lua code registers through the "setListen" action, then reports
 * each later click by passing that id to LuaManager.nativeAsyncRet. The two sides share the static
 * id, so a click before any setListen call is dropped.
 */
package com.calnolor.video.munion;

import android.util.Log;

import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import org.json.JSONArray;

public class MunionObserver extends LuaContent {
	private static final String ACTION_SetListen = "setListen";
	private static MunionObserver instance = null;
	/**
	 * Holds the latest setListen callback id; each new setListen overwrites it.
	 */
	private static String CBID_Listen = null;
	private static final String TAG = "MunionObserver";
	
	public static MunionObserver getInstance(){

		if (null == instance) {
			instance = new MunionObserver();
		}
		return instance;
	}

	@Override
	public LuaResult execute(String action, JSONArray args,String callbackId) {
		Log.d(TAG, "action =" + action);
		if (action.equals(ACTION_SetListen)) {
			CBID_Listen = callbackId;		
			Log.d(TAG, "CBID_Listen =" +  CBID_Listen);
		}
		// Returns null for every action; unknown actions are only logged.
		return null;
	}
	
	public static void munionClicked(){
		Log.d(TAG, "CBID_Listen =" +  CBID_Listen);
		if (CBID_Listen != null){
			Log.d(TAG, "CBID_Listen != null");
			// The callback id is passed as both the target and the result value.
			LuaManager.getInstance().nativeAsyncRet(CBID_Listen, CBID_Listen);
		}
	}
}
