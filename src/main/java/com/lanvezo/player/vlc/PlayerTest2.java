/*
 * Test screen with four buttons, each starting SysPlayer with a fixed stream address under the
 * "url" extra. The third and fourth buttons ask for the same two workflow paths as the first and
 * second, but through a different host and path prefix.
 */
package com.lanvezo.player.vlc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvezo.player.SysPlayer;

import com.zenterex.app.R;

public class PlayerTest2 extends Activity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_xp_cm_actionbar_title);
		findViewById(R.id.controlbar_seek).setOnClickListener(this);
		findViewById(R.id.controlbar_playtime).setOnClickListener(this);
		findViewById(R.id.umeng_common_app).setOnClickListener(this);
		findViewById(R.id.umeng_common_appIcon).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each view id maps to exactly one hard-coded address; ids not listed here fall through
		// and do nothing.
		switch(v.getId()){
		case R.id.controlbar_seek:
			Intent myIntent = new Intent(this, SysPlayer.class);
			myIntent.putExtra("url", "http://hls.live.example/live/sdwshd/workflow2/mnf.m3u8");
			startActivityForResult(myIntent, 0);
			break;
		case R.id.controlbar_playtime:
			Intent myIntent2 = new Intent(this, SysPlayer.class);
			myIntent2.putExtra("url", "http://hls.live.example/live/sdwshd/workflow3/mnf.m3u8");
			startActivityForResult(myIntent2, 0);
			break;
		case R.id.umeng_common_app:
			Intent myIntent3 = new Intent(this, SysPlayer.class);
			myIntent3.putExtra("url", "http://gslb.cdn.example/gslb/url/Vendor/live/live/sdwshd/workflow2/mnf.m3u8");
			startActivityForResult(myIntent3, 0);
			break;
		case R.id.umeng_common_appIcon:
			Intent myIntent4 = new Intent(this, SysPlayer.class);
			myIntent4.putExtra("url", "http://gslb.cdn.example/gslb/url/Vendor/live/live/sdwshd/workflow3/mnf.m3u8");
			startActivityForResult(myIntent4, 0);
			break;
		default:
			break;
		}
	}
}
