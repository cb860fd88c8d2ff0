package com.lanvezo.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.lanvezo.aplayer.BesTVideoView;
import com.lanvezo.aplayer.player.IPlayer;
import com.lanvezo.aplayer.player.PlayerFactory;

/**
 * Player screen opened by PlayerTest: plays the "url" extra on a BesTVideoView through the player
 * that PlayerFactory chooses for it, with a MediaController, and releases the player on close.
 */
public class VPlayerNewActivity extends Activity {
	private IPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		BesTVideoView videoView = new BesTVideoView(this);
		layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(layout);
		// The controller is attached before a player is made for the view.
		videoView.setMediaController(new MediaController(this));

		String url = getIntent().getStringExtra("url");
		// The url both picks the player and is then given to it as the source.
		player = PlayerFactory.instance().createPlayer(videoView, url);
		player.setDataSource(url);
	}

	@Override
	protected void onDestroy() {
		// Stop comes before release, and both run before super.onDestroy().
		player.stop();
		player.release();
		super.onDestroy();
	}
}
