// Stand-in for the smartmad ad SDK's SMAdManager (an ad service, not rebuilt here): it keeps the
// settings that the app hands it and serves no ads.
package cn.smartmad.ads.android;

import android.content.Context;

public class SMAdManager {

    static String applicationId;
    static boolean debugMode;

    public static void setApplicationId(Context context, String id) {
        applicationId = id;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
