/*
 * Shows a full-screen splash ad over a layout with a progress bar, and closes itself when the ad
 * fails or is dismissed. onCreate builds the ad and registers a listener. When the ad loads, the
 * listener hides the progress bar. When the ad closes, it sends "1" through the ClutterLuaContent
 * singleton and then finishes. The Back key is swallowed, so the ad can only end through those
 * callbacks.
 */
package com.lanvezo.mago;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.adsmogo.splash.AdsMogoSplash;
import com.adsmogo.splash.AdsMogoSplashListener;
import com.adsmogo.util.AdsMogoSplashMode;
import com.adsmogo.util.L;
import com.calnolor.video.luatojava.ClutterLuaContent;

import com.zenterex.app.R;

/**
* 开屏广告
*/
public class SplashActivity extends Activity {
	
	AdsMogoSplash adsmogoSplash;
	private ProgressBar progressBar;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.alipay);

		progressBar =(ProgressBar)findViewById(R.id.mainView);
		L.debug = true;// 让SDK执行调试输出
				
		AdsMogoSplash adsmogoSplash = new AdsMogoSplash(this,
				"YOUR_ADSMOGO_APP_ID",
				AdsMogoSplashMode.FULLSCREEN);

		adsmogoSplash
				.setAdsMogoSplashListener(new AdsMogoSplashListener() {

					@Override
					public void onSplashError(String error) {
						L.e("AdsMOGO SDK", "splash ad error: " + error);
						// The error path finishes without sending "1", so whatever waits on that
						// signal only hears about a normal close.
						finish();
					}

					@Override
					public void onSplashClose() {
						System.out.println("splash ad Close");
						L.e("AdsMOGO SDK", "splash ad Close");
						ClutterLuaContent.getInstance().sendhandler("1");
						finish();
					}

					@Override
					public void onSplashSucceed() {
						L.e("AdsMOGO SDK", "splash ad Succeed");
						System.out.println("splash ad Succeed");
						// INVISIBLE keeps the bar's layout space, so the surrounding layout does
						// not shift.
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onSplashClickAd(String adName) {
						L.e("AdsMOGO SDK", "splash ad onSplashClickAd "
								+ adName);
					}

					@Override
					public void onSplashRealClickAd(String adName) {
						L.e("AdsMOGO SDK", "splash ad onSplashRealClickAd "
								+ adName);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Returning true consumes Back so the default handling never runs; every other key
			// still reaches super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
