/*
 * Reports the first view error per source to the player's event listener and marks the player's
 * state as error. While in that state, including after a service error, further errors return true
 * without notifying anyone.
 */
package com.lanvezo.aplayer.player;

import android.media.MediaPlayer;

class ShellPlayerErrorListener implements MediaPlayer.OnErrorListener {
    
    final ShellPlayer shellPlayer;
    
    ShellPlayerErrorListener(ShellPlayer shellPlayer) {
        this.shellPlayer = shellPlayer;
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (shellPlayer.state == ShellPlayer.STATE_ERROR) {
            return true;
        }
        
        shellPlayer.state = ShellPlayer.STATE_ERROR;
        if (shellPlayer.playerEventListener != null) {
            return shellPlayer.playerEventListener.onError(shellPlayer);
        } else {
            return false;
        }
    }
}
