/*
 * Posts a JSON description of the host app and device to the authority URL and turns the encrypted
 * reply into a stored authorization outcome. buildEntity collects the package name, signature
 * hash, a timestamp, an authKey digest of timestamp plus package name, device fields and any
 * recorded auth-failure times. RequestTask.run posts the entity and passes the reply body, or null
 * after its tries run out, to onResponse. onResponse decrypts the body, records the outcome in
 * AuthState, applies and saves any configuration object, and then notifies the callback given
 * through setCallback, which has to be set before the task is submitted.
 */
package com.albetor.sdk.request;

import com.albetor.sdk.config.AuthState;
import com.albetor.sdk.config.MatoConfig;
import com.albetor.sdk.config.AuthResult;
import com.albetor.sdk.utils.ConfigParser;
import com.albetor.sdk.utils.DigestUtil;
import com.albetor.sdk.utils.Logger;
import com.albetor.sdk.utils.SystemInfo;
import com.albetor.sdk.utils.TripleDesCipher;

import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置请求
 * 包名、签名校验，获取配置参数
 * 数据为 json 编码，加密传输
 * 请求结果由回调函数返回
 */
public final class ConfigTask extends RequestTask{

    private static final String TAG2 = "Mato.MatoInfoAsyncTask";
    /**
     * May stay null; onResponse then still records AuthState but notifies no one.
     */
    private ResultCallback callback;

    /**
     * 获取配置请求 URL
     */
    @Override
    final String getUrl() {
        return MatoConfig.getAuthorityUrl();
    }

    /**
     * 设置回调函数
     */
    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * 配置请求结果处理
     */
    @Override
    final void onResponse(String result) {
        // The outer Throwable catch keeps any failure in decryption, state saving or the callback
        // itself from reaching the pool thread.
        try {
            boolean success = false;
            String errorMsg = null;
            Logger.info(TAG2, "the httpreponse for config is:" + result);
            // The auth time is saved on every response, including the null network-failure case.
            AuthState.saveAuthTime();
            // null comes from RequestTask only after three failed tries; the failure time saved
            // here is later sent back as the authFailTime array by buildEntity.
            if (result == null) {
                errorMsg = "网络连接不成功，请检查网络";
                AuthState.saveAuthResult(AuthResult.NetworkError.ordinal());
                AuthState.saveAuthFailTime(new Date().getTime());
            } else {
                // Any non-null reply clears the stored failure times, even one that later fails to
                // decrypt or parse.
                AuthState.clearAuthFailTime();
                try {
                    Logger.info(TAG2, "the encrypted data is:" + result);
                    // 解密
                    String decData = TripleDesCipher.decrypt("", result);
                    Logger.info(TAG2, "the decrypted data is:" + decData);
                    JSONObject object = new JSONObject(decData);
                    // Without a "success" key no AuthResult is saved, success stays false and the
                    // callback gets onFailure with a null message.
                    if (object.has("success")) {
                        boolean succeeded = object.getBoolean("success");
                        if (!succeeded) {
                            // A reply of "success": false stores AppNameError and passes the
                            // server's errorMsg, if present, on to onFailure.
                            AuthState.saveAuthResult(AuthResult.AppNameError.ordinal());
                            if (object.has("errorMsg")) {
                                errorMsg = object.getString("errorMsg");
                            }
                        } else {
                            AuthState.saveAuthResult(AuthResult.AuthSucceed.ordinal());
                            // 加载配置
                            if (object.has("configuration") && !object.isNull("configuration")) {
                                try {
                                    Logger.info(TAG2, "the configuration is:" + object.getJSONObject("configuration").toString());
                                    JSONObject configObj = object.getJSONObject("configuration");
                                    // 解析配置
                                    ConfigParser.getInstance().parseConfig(configObj);
                                    MatoConfig.saveConfig(configObj.toString());
                                    Logger.info(TAG2, "the config  after set is:" + MatoConfig.getConfig());
                                } catch (JSONException e) { }
                            }
                            if (object.has("errorMsg")) {
                                errorMsg = object.getString("errorMsg");
                            }
                        }
                        // 仅在结果完整处理后才记为成功
                        success = succeeded;
                    }
                } catch (JSONException e) { } catch (Exception e) { }
            }
            // On success the message passed is the server's errorMsg, which is null when the reply
            // has none.
            if (callback != null) {
                if (success) {
                    callback.onSuccess(errorMsg);
                } else {
                    callback.onFailure(errorMsg);
                }
            }
        } catch (Throwable e) { }
    }

    /**
     * 构造配置请求数据
     */
    @Override
    final HttpEntity buildEntity(){
        String sdkVer = MatoConfig.getVersion();
        String pkgName = SystemInfo.getPackageName();
        String pkgHash = SystemInfo.getSignatureHash();
        String timestamp = SystemInfo.getFormattedTime();
        // The empty string adds nothing: the digest is taken over the timestamp directly followed
        // by the package name, the same scheme LogReportTask and NdkUpdateTask use.
        String authKey = DigestUtil.digest((timestamp + "" + pkgName).getBytes());
        int maxFreq = SystemInfo.getCpuMaxFreqMhz();
        int memory = SystemInfo.getTotalMemoryMb();
        JSONObject json = new JSONObject();
        StringEntity entity = null;
        try {
            json.put("packageName", pkgName);
            json.put("fingerPrint", pkgHash);
            json.put("timestamp", timestamp);
            json.put("authKey", authKey);
            json.put("sdkVersion", sdkVer);
            json.put("platform", SystemInfo.getOsVersionString());
            json.put("imei", SystemInfo.getDeviceId2());
            json.put("appVersion", SystemInfo.getVersionName());
            // Failure times are kept as one comma-separated string; pieces of length 0 or 1 are
            // skipped and unparsable ones dropped, so "12,,ab" yields [12].
            if (AuthState.hasAuthFailTime()) {
                String failTime = AuthState.getAuthFailTime();
                String[] fails = failTime.split(",");
                JSONArray jsArray = new JSONArray();
                for (String item : fails) {
                    if (item.length() > 1) {
                        try {
                            jsArray.put(Long.parseLong(item));
                        } catch (Exception e2) {
                        }
                    }
                }
                json.put("authFailTime", jsArray);
            }
            JSONObject jsItem = new JSONObject();
            jsItem.put("cpu", maxFreq);
            jsItem.put("memory", memory);
            json.put("systemInfo", jsItem);
            Logger.info(TAG2, "the request for config is:" + json.toString());
            // Any exception above leaves entity null, and RequestTask sets that null on the post
            // as is.
            entity = new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
        }
        return entity;
    }
}
