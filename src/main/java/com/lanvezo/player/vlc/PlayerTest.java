/*
 * Test screen with two buttons and a URL field. Each button hides the soft keyboard and starts a
 * player activity, passing the typed address under the "url" extra. An empty field falls back to
 * one fixed stream address. The only difference between the two buttons is which player activity
 * receives the intent.
 */
package com.lanvezo.player.vlc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lanvezo.player.SysPlayer;
import com.lanvezo.player.VPlayerNewActivity;

import com.zenterex.app.R;

public class PlayerTest extends Activity implements View.OnClickListener{
	private Button sysplayer;
	private Button bestvplayer;
	private EditText url;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_xp_cm_actionbar_image_item);
		sysplayer=(Button)findViewById(R.id.controlbar_seek);
		sysplayer.setOnClickListener(this);
		bestvplayer=(Button)findViewById(R.id.controlbar_playtime);
		bestvplayer.setOnClickListener(this);
		url=(EditText)findViewById(R.id.video_control_bar_layout);
	}
	
	@Override
	public void onClick(View v) {
		// Any exception thrown while starting a player is caught and dropped here, so a failed
		// launch leaves this screen as it was.
		try{
			switch(v.getId()){
			case R.id.controlbar_seek:
				playSys();
				break;
			case R.id.controlbar_playtime:
				playBestv();
				break;
			default:
				break;
			}
		}catch(Exception e){
			
		}
	}
	
	private void playSys(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is dismissed before the player activity opens.
		imm.hideSoftInputFromWindow(url.getWindowToken(), 0); 
		// The field is tested for an empty string only; whitespace-only input counts as a URL and
		// is passed on unchanged.
		if(url.getText().toString().length()==0){
			Intent myIntent = new Intent(this, SysPlayer.class);
			String strPlayurl = "http://10.49.14.5/live/gdwshd/workflow5/mnf.m3u8";
			myIntent.putExtra("url", strPlayurl);
			// Request code 0 is shared by both buttons, so a returned result cannot tell which
			// player was used.
			startActivityForResult(myIntent, 0);
		}
		else{
			Intent myIntent = new Intent(this, SysPlayer.class);
			myIntent.putExtra("url", url.getText().toString());
			startActivityForResult(myIntent, 0);
		}
		
	}
	
	/**
	 * Mirrors playSys step for step, with VPlayerNewActivity as the target.
	 */
	private void playBestv(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(url.getWindowToken(), 0);
		if(url.getText().toString().length()==0){
			Intent myIntent = new Intent(this, VPlayerNewActivity.class);
			String strPlayurl = "http://10.49.14.5/live/gdwshd/workflow5/mnf.m3u8";
			myIntent.putExtra("url", strPlayurl);
			startActivityForResult(myIntent, 0);
		}
		else{
			Intent myIntent = new Intent(this, VPlayerNewActivity.class);
			myIntent.putExtra("url", url.getText().toString());
			startActivityForResult(myIntent, 0);
		}
		
	}
	
}
