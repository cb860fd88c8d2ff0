// Stand-in for the smartmad ad SDK's SMAdManager (an ad service, not rebuilt here): it takes the
// settings that the app hands it and serves no ads.
package cn.smartmad.ads.android;

import android.content.Context;

public class SMAdManager {

    public static void setApplicationId(Context context, String id) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
