// Stand-in for the Umeng ad SDK's app settings helper (an ad service SDK that is not available
// here): the app key and channel come from the manifest's meta-data.
package com.umeng.newxp.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.newxp.controller.ExchangeDataService;

public class c_2 {
    /** App key: the UMENG_APPKEY meta-data. */
    public static String a(Context ctx, ExchangeDataService service) {
        return metaData(ctx, "UMENG_APPKEY");
    }

    /** Channel: the UMENG_CHANNEL meta-data. */
    public static String I(Context ctx) {
        return metaData(ctx, "UMENG_CHANNEL");
    }

    /** Keywords as sent: trimmed. */
    public static String d(String keywords) {
        return keywords.trim();
    }

    private static String metaData(Context ctx, String key) {
        try {
            Bundle md = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object v = md == null ? null : md.get(key);
            return v == null ? null : v.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
