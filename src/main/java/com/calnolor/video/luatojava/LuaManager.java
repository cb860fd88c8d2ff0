package com.calnolor.video.luatojava;

import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The bridge between the Lua engine and the app's plug-ins: the engine calls a plug-in by the
 * name it is registered under, and results that come later go back through nativeAsyncRet.
 */
public class LuaManager {

	public interface Factory {
		LuaContent create();
	}

	private static LuaManager instance = null;

	/**
	 * Factories are kept apart from made plug-ins so that each plug-in is built lazily, once per
	 * registration.
	 */
	private final Map<String, Factory> factories = new HashMap<String, Factory>();
	private final Map<String, LuaContent> plugins = new HashMap<String, LuaContent>();

	public static synchronized LuaManager getInstance() {
		if (instance == null) {
			instance = new LuaManager();
		}
		return instance;
	}

	/** Registers a plug-in under a name; it is made when Lua first calls it. */
	public synchronized void addPlugin(String name, Factory factory) {
		factories.put(name, factory);
		// Dropping the old instance makes the next call use the new factory.
		plugins.remove(name);
	}

	public synchronized LuaContent getPlugin(String name) {
		LuaContent plugin = plugins.get(name);
		// An unregistered name gives null, which exec turns into CLASS_NOT_FOUND_EXCEPTION.
		if (plugin == null && factories.containsKey(name)) {
			// Made under the lock, so concurrent calls get one instance per name. A factory that
			// returns null is called again on the next lookup.
			plugin = factories.get(name).create();
			plugins.put(name, plugin);
		}
		return plugin;
	}

	/**
	 * The call the Lua engine makes: runs an action of the plug-in registered as service, with
	 * args a JSON array. A synchronous action's result comes back as JSON (null if it gives
	 * none); an asynchronous one returns null and its result goes to nativeAsyncRet.
	 */
	public String exec(String service, String action, String args, String callbackId) {
		LuaContent plugin = getPlugin(service);
		if (plugin == null) {
			return new LuaResult(Status.CLASS_NOT_FOUND_EXCEPTION).getJSONString();
		}
		LuaResult result;
		try {
			// Args that are not a valid JSON array never reach the plug-in and give a
			// JSON_EXCEPTION result.
			result = plugin.execute(action, new JSONArray(args), callbackId);
		} catch (JSONException e) {
			result = new LuaResult(Status.JSON_EXCEPTION);
		}
		String json = result == null ? null : result.getJSONString();
		// Whether the action is synchronous is asked only after it has run.
		if (plugin.isSynch(action)) {
			return json;
		}
		// An asynchronous action that returns a result has it delivered at once to callbackId. One
		// that returns null delivers its result later itself.
		if (json != null) {
			nativeAsyncRet(callbackId, json);
		}
		return null;
	}

	/** Hands a result to the Lua callback registered under callbackId. */
	public void nativeAsyncRet(String callbackId, String result) {
		LuaEngine.asyncRet(callbackId, result);
	}
}
