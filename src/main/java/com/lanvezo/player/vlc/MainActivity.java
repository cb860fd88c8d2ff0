/*
 * Test screen wired to the preparation cache. A click fetches, or creates, the VLCPreparation for
 * a fixed URL and closes it at once. The session id from VLCHelper is logged on creation.
 */
package com.lanvezo.player.vlc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanvezo.player.vlc.tools.VLCHelper;

import com.zenterex.app.R;

public class MainActivity extends Activity {
	
	private static final String TAG = "HLS";
	private static final String url = "http://gslb.cdn.example/gslb/program/Vendor/OTT38907029-1?_client=4&_resolution=1&_userToken=USER_TOKEN&_userid=USER_ID";
	private static final String url_drm = "http://10.50.118.36:8090/ottcdn/Vendor/OTT38892800?_client=4&_resolution=1&_userToken=USER_TOKEN&_userid=USER_ID&_drmKeyUrl=DRM_KEY_URL";
	private static final String url_news = "http://gslb.cdn.example/gslb/program/Vendor/OTT38906783?_client=4&_resolution=1&_userToken=USER_TOKEN&_userid=USER_ID";
	private static final String url_news_sub = "http://203.0.113.10/11/933/162/000/1/S3/index.m3u8?_code=OTT38906783&_source=Vendor&_resolution=1&_bitrate=932000&_client=4";
	private static final String url_vlc = "http://10.61.2.111/2/1.m3u8";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
				
		findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// VLCService hands back the same instance for the same URL, so repeated clicks
				// reuse one entry.
				VLCPreparation preparation = VLCService.instance().getVLCPreparation(getApplicationContext(), url_news);
				// close only acts while the preparation is unfinished: it stops the session, drops
				// the map entry and deletes the cached folder.
				preparation.close();
			}
		});
				
		Log.i(TAG, VLCHelper.obtainSessionId(this));
		
	}

	private void download() {
		// prepare blocks on network I/O (the redirect lookup and the session connect), and Android
		// rejects network calls on the main thread, so it runs on a worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = VLCService.instance().getVLCPreparation(getApplicationContext(), url_news).prepare(2);
				Log.e(TAG, "[PATH] " + path);
			}
		}).start();
	}

}
