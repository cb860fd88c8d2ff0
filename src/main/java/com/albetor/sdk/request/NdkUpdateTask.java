/*
 * Posts a JSON check with the package name, the stored NDK version, a timestamp, an authKey digest
 * and a fixed appType of 0 to the NDK version URL. JobManager.checkPatch submits it, first filling
 * a stored version of 0 from HttpHandler. onResponse ignores every reply, including the null that
 * RequestTask passes after its tries fail.
 */
package com.albetor.sdk.request;

import com.albetor.sdk.config.MatoConfig;
import com.albetor.sdk.utils.DigestUtil;
import com.albetor.sdk.utils.Logger;
import com.albetor.sdk.utils.SystemInfo;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class NdkUpdateTask extends RequestTask {

    private static final String TAG = "Mato.MatoNdkUpdateAsynTask";

    @Override
    final String getUrl() {
        return MatoConfig.getNdkVersionUrl();
    }

    @Override
    final void onResponse(String result) {
    }

    @Override
    final HttpEntity buildEntity() {
        String packageName = SystemInfo.getPackageName();
        // Converted to a string here and parsed back below, so the JSON carries the version as a
        // number.
        String version = String.valueOf(MatoConfig.getNdkVersion());
        String timestamp = SystemInfo.getFormattedTime();
        String authKey = DigestUtil.digest((timestamp + "" + packageName).getBytes());
        JSONObject json = null;
        StringEntity entity = null;
        try {
            json = new JSONObject();
            json.put("packageName", packageName);
            json.put("ndkVersion", Integer.parseInt(version));
            json.put("timestamp", timestamp);
            json.put("authKey", authKey);
            json.put("appType", 0);
            Logger.info(TAG, "the ndkcheck url is:" + MatoConfig.getNdkVersionUrl());
            Logger.info(TAG, "the request for ndk check is:" + json.toString());
            // Any exception above leaves entity null, and the post is then sent without a body.
            entity = new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
        }
        return entity;
    }
}
