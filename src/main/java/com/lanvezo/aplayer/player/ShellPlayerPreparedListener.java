/*
 * Starts the view as soon as its media is prepared, then tells the shell player's event listener,
 * so playback begins whether or not a listener is set.
 */
package com.lanvezo.aplayer.player;

import android.media.MediaPlayer;

class ShellPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    
    final ShellPlayer shellPlayer;
    
    ShellPlayerPreparedListener(ShellPlayer shellPlayer) {
        this.shellPlayer = shellPlayer;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        shellPlayer.videoView.start();
        if (shellPlayer.playerEventListener != null) {
            shellPlayer.playerEventListener.onPrepared(shellPlayer);
        }
    }
}
