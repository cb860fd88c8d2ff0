/*
 * Stand-in for the AdsMogo splash ad SDK: an ad service with no ad to give, so a second after its
 * request (on the main looper) it reports onSplashError. Only a test's own call (showAd, closeAd)
 * makes it report an ad.
 */
package com.adsmogo.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsmogo.util.AdsMogoSplashMode;

public class AdsMogoSplash {

	private static AdsMogoSplash latest;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdsMogoSplashListener listener;
	private final Runnable noAd = new Runnable() {
		public void run() {
			listener.onSplashError("no ad to give");
		}
	};

	public AdsMogoSplash(Activity activity, String appId, AdsMogoSplashMode mode) {
		latest = this;
	}

	public void setAdsMogoSplashListener(AdsMogoSplashListener listener) {
		this.listener = listener;
		handler.postDelayed(noAd, 1000);
	}

	/** The splash made last. */
	public static AdsMogoSplash latest() {
		return latest;
	}

	/** For a test: an ad loads instead of the error. */
	public void showAd() {
		handler.removeCallbacks(noAd);
		listener.onSplashSucceed();
	}

	/** For a test: the ad closes. */
	public void closeAd() {
		handler.removeCallbacks(noAd);
		listener.onSplashClose();
	}
}
