// Stand-in for the smartmad ad SDK's SMAdInterstitial (an ad service, not rebuilt here): it has no
// ad to give, so requestAd reports onFailedToReceiveAd on the main thread and show() shows nothing.
package cn.smartmad.ads.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SMAdInterstitial {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SMAdInterstitialListener listener;

    public SMAdInterstitial(Context context, String adSpaceId, int type) {
    }

    public static void setAnimationType(int type) {
    }

    public void setSMAdInterstitialListener(SMAdInterstitialListener l) {
        listener = l;
    }

    public void requestAd() {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(SMAdInterstitial.this, SMRequestEventCode.NO_AD);
                }
            }
        });
    }

    /** No ad was received, so there is nothing to show. */
    public void show() {
    }
}
