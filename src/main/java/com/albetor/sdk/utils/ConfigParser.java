/*
 * Applies a JSON configuration to the static settings held by MatoConfig, ModeState and the
 * per-network ConnectionSettings objects. parseConfig first reads the top-level keys, then the
 * optional "report" object, then each network object, which it passes to parseSettings along with
 * the ConnectionSettings that MatoConfig returns for the same key. A key that is absent leaves its
 * current value unchanged, so a partial configuration changes only what it names. The singleton
 * itself holds no state.
 */
package com.albetor.sdk.utils;

import com.albetor.sdk.config.ConnectionSettings;
import com.albetor.sdk.config.MatoConfig;
import com.albetor.sdk.config.ModeState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the configuration that the authority server sends. Each key is named after its setter
 * and is applied only when present: MatoConfig's at the top level, ModeState's in "report", and
 * the per-network settings in "wifi", "_2g", "_3g" and "_4g".
 */
public final class ConfigParser {

    private static final String TAG = "Mato.ConfigParser";
    /**
     * Each string is both the JSON key that is read and the key passed to MatoConfig.getSettings,
     * and the networks are applied in this order.
     */
    private static final String[] NETWORK_KEYS = {"wifi", "_2g", "_3g", "_4g"};
    private static ConfigParser instance;

    private ConfigParser() {
    }

    /**
     * Synchronized, so two threads making the first call cannot each create an instance.
     */
    public static synchronized ConfigParser getInstance() {
        if (instance == null) {
            instance = new ConfigParser();
        }
        return instance;
    }

    public final void parseConfig(JSONObject config) throws JSONException {
        Logger.info(TAG, "parse config: " + config);
        // getInt, getString and getBoolean throw JSONException when a value has the wrong type,
        // such as "mode":"abc". The exception ends the parse partway, so setters that already ran
        // keep their new values and later keys are not applied.
        if (config.has("mode")) MatoConfig.setMode(config.getInt("mode"));
        if (config.has("host")) MatoConfig.setHost(config.getString("host"));
        if (config.has("proxyAddress")) MatoConfig.setProxyAddress(config.getString("proxyAddress"));
        if (config.has("proxyPort")) MatoConfig.setProxyPort(config.getInt("proxyPort"));
        if (config.has("serverName")) MatoConfig.setServerName(config.getString("serverName"));
        if (config.has("allowed")) MatoConfig.setAllowed(config.getBoolean("allowed"));
        if (config.has("checkEnabled")) MatoConfig.setCheckEnabled(config.getBoolean("checkEnabled"));
        if (config.has("retryEnabled")) MatoConfig.setRetryEnabled(config.getBoolean("retryEnabled"));

        // optJSONObject gives null when "report" is missing or is not an object, so a "report" of
        // another type is skipped rather than thrown on.
        JSONObject report = config.optJSONObject("report");
        if (report != null) {
            if (report.has("mode")) ModeState.setMode(report.getInt("mode"));
            if (report.has("threshold")) ModeState.setThreshold(report.getInt("threshold"));
            if (report.has("serverUrl")) ModeState.setServerUrl(report.getString("serverUrl"));
        }

        for (String key : NETWORK_KEYS) {
            JSONObject net = config.optJSONObject(key);
            if (net != null) {
                parseSettings(net, MatoConfig.getSettings(key));
            }
        }
    }

    /**
     * Uses the same has-then-get rule as parseConfig: a missing key leaves that setting as it was,
     * and a mistyped one throws out of both methods.
     */
    private static void parseSettings(JSONObject net, ConnectionSettings s) throws JSONException {
        if (net.has("networkType")) s.setNetworkType(net.getInt("networkType"));
        if (net.has("host")) s.setHost(net.getString("host"));
        if (net.has("active")) s.setActive(net.getBoolean("active"));
        if (net.has("retryCount")) s.setRetryCount(net.getInt("retryCount"));
        if (net.has("verbose")) s.setVerbose(net.getBoolean("verbose"));
        if (net.has("timeout")) s.setTimeout(net.getInt("timeout"));
        if (net.has("enabled")) s.setEnabled(net.getBoolean("enabled"));
        if (net.has("connectionMode")) s.setConnectionMode(net.getInt("connectionMode"));
        if (net.has("keepAlive")) s.setKeepAlive(net.getBoolean("keepAlive"));
    }
}
