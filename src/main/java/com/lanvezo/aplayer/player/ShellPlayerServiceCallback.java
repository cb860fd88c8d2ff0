package com.lanvezo.aplayer.player;

import android.os.Handler;
import android.os.Looper;

import com.lanvezo.web.server.ServerStateListener;

/**
 * Bridges HTTP service state to the player.
 */
class ShellPlayerServiceCallback implements ServerStateListener {
    
    final ShellPlayer shellPlayer;
    
    ShellPlayerServiceCallback(ShellPlayer shellPlayer) {
        this.shellPlayer = shellPlayer;
    }

	@Override
	public void onError() {
		// Reports at most one error until the state is reset by setDataSource. Marked before
		// notifying, so a listener that sets a new source or raises another error keeps its state.
		if (shellPlayer.state != ShellPlayer.STATE_ERROR && shellPlayer.playerEventListener != null) {
            shellPlayer.state = ShellPlayer.STATE_ERROR;
            shellPlayer.playerEventListener.onError(shellPlayer);
        }
		
	}

	@Override
	public void onStarted() {
		// the server reports from its own thread; the view is set on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				shellPlayer.loadSource(shellPlayer.sourceUrl);
			}
		});
	}

	@Override
	public void onStopped() {
	}

}
