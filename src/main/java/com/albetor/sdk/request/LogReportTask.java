/*
 * Uploads a gzip-compressed access log as a multipart form to the server URL from ModeState.
 * buildEntity writes text fields for device, network, mode and an authKey digest, then the log
 * bytes given at construction as the final file part. RequestTask.run posts it with retries and
 * hands the plain JSON reply to onResponse. Only a reply with "success": true reaches the
 * callback, through onSuccess; no path here calls onFailure.
 */
package com.albetor.sdk.request;

import com.albetor.sdk.config.MatoConfig;
import com.albetor.sdk.config.ModeState;
import com.albetor.sdk.utils.DigestUtil;
import com.albetor.sdk.utils.Logger;
import com.albetor.sdk.utils.NetworkUtil;
import com.albetor.sdk.utils.SystemInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 日志上报任务
 * 参数 multipart 表单编码，平台信息，设备信息
 * 结果处理
 */
public final class LogReportTask extends RequestTask {

    private static final String TAG = "Mato.MatoLogReportAsyncTask";
    /**
     * May be null; a successful upload is then only logged.
     */
    private ResultCallback callback;
    private boolean viaProxy;
    /**
     * Already gzip data; it is sent unchanged and flagged by the "codec" field.
     */
    private byte[] logData;

    public LogReportTask(ResultCallback callback, byte[] logData, boolean viaProxy) {
        this.callback = callback;
        this.logData = logData;
        this.viaProxy = viaProxy;
    }

    @Override
    final String getUrl() {
        return ModeState.getServerUrl();
    }

    @Override
    final void onResponse(String result) {
        // null arrives after RequestTask's three tries fail; only a warning is logged and the
        // callback is not told.
        if (result == null) {
            Logger.warn(TAG, "网络连接不成功，请检查网络");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A reply with "success": false logs nothing; only a reply missing the key logs
                // "report failed".
                if (jsonObject.has("success")) {
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        if (callback != null) {
                            callback.onSuccess("上报日志成功");
                        }
                        Logger.info(TAG, "report succeed");
                    }
                } else {
                    Logger.info(TAG, "report failed");
                }
            } catch (Throwable t) {
                Logger.info(TAG, "json exception");
            }
        }
    }

    @Override
    final HttpEntity buildEntity() {
        String imei = "";
        String packageName = "";
        MultipartEntity multipartEntity = null;

        try {
            imei = SystemInfo.getDeviceId2();
            packageName = SystemInfo.getPackageName();
            String network = NetworkUtil.getNetworkTypeName();
            String operator = NetworkUtil.getOperatorName();
            String timestamp = SystemInfo.getFormattedTime();
            String authKey = DigestUtil.digest((timestamp + "" + packageName).getBytes());

            // A HashMap, so the text parts go into the body in hash order, not in the order of
            // these puts.
            Map<String, String> params = new HashMap<String, String>();
            params.put("imei", imei);
            params.put("packageName", packageName);
            params.put("networkType", network);
            params.put("carrier", operator);
            params.put("viaProxy", String.valueOf(viaProxy));
            params.put("serviceType", String.valueOf(MatoConfig.getMode()));
            params.put("timestamp", timestamp);
            params.put("authKey", authKey);
            params.put("platform", SystemInfo.getOsVersionString());
            params.put("appVersion", SystemInfo.getVersionName());
            params.put("cpu", String.valueOf(SystemInfo.getCpuMaxFreqMhz()));
            params.put("memory", String.valueOf(SystemInfo.getTotalMemoryMb()));
            params.put("resolution", SystemInfo.getScreenResolution());
            params.put("sdkVersion", MatoConfig.getVersion());
            // In mode two "type" carries the package name; otherwise it is sent as an empty value.
            if (MatoConfig.isModeTwo()) {
                params.put("type", "" + packageName);
            } else {
                params.put("type", "");
            }
            params.put("codec", "gzip");
            Logger.info(TAG, "the info for logreport is: " + params.toString());

            multipartEntity = new MultipartEntity();
            Set<Map.Entry<String, String>> paramEntrySet = params.entrySet();

            for (Map.Entry<String, String> paramEntry : paramEntrySet) {
                multipartEntity.addText(paramEntry.getKey(), paramEntry.getValue());
            }

            // last = true leaves out the trailing delimiter, and MultipartEntity.getContentLength
            // later appends the closing one; because every addText ends with a delimiter, this
            // file part has to be added last.
            multipartEntity.addBytes("filename", "accesslog.gzip", logData, true);
        } catch (Exception e) {
            // Any failure returns null, so the post is sent with no entity.
            multipartEntity = null;
        }
        return multipartEntity;
    }
}
