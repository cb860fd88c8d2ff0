/* Stand-in for the AdsMogo splash ad SDK's listener (see AdsMogoSplash). */
package com.adsmogo.splash;

public interface AdsMogoSplashListener {
	void onSplashError(String error);

	void onSplashClose();

	void onSplashSucceed();

	void onSplashClickAd(String adName);

	void onSplashRealClickAd(String adName);
}
