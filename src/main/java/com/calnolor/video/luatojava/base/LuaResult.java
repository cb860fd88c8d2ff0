/*
 * The status and optional message of a plug-in call, turned into JSON by getJSONString for
 * LuaManager to pass back to Lua.
 */
package com.calnolor.video.luatojava.base;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a plug-in hands back to Lua: a status and an optional message (a string or an array).
 */
public class LuaResult {

	public enum Status {
		OK, CLASS_NOT_FOUND_EXCEPTION, JSON_EXCEPTION
	}

	private final Status status;
	private final Object message;

	public LuaResult(Status status) {
		// The cast picks the private constructor, because a bare null would match both the String
		// and the JSONArray overloads.
		this(status, (Object) null);
	}

	public LuaResult(Status status, String message) {
		this(status, (Object) message);
	}

	public LuaResult(Status status, JSONArray message) {
		this(status, (Object) message);
	}

	private LuaResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public String getJSONString() {
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("status", status.name());
		// A null message is left out, so OK with no message becomes {"status":"OK"}.
		if (message != null) {
			json.put("message", message);
		}
		return new JSONObject(json).toString();
	}
}
