package com.lanvezo.aplayer.player;

import com.lanvezo.web.server.ServerStateListener;

/**
 * Bridges HTTP service state to the player; -1 is STATE_ERROR.
 */
class ShellPlayerServiceCallback implements ServerStateListener {
    
    final ShellPlayer shellPlayer;
    
    ShellPlayerServiceCallback(ShellPlayer shellPlayer) {
        this.shellPlayer = shellPlayer;
    }

	@Override
	public void onError() {
		// Reports at most one error until the state is reset by setDataSource.
		if (shellPlayer.state != -1 && shellPlayer.playerEventListener != null) {
            shellPlayer.playerEventListener.onError(shellPlayer);
            shellPlayer.state = -1;
        }
		
	}

	@Override
	public void onStarted() {
		shellPlayer.loadSource(shellPlayer.sourceUrl);
	}

	@Override
	public void onStopped() {
	}

}
