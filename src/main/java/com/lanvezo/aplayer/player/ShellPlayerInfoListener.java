/*
 * Logs each info code from the view and forwards it, with its extra value, to the shell player's
 * event listener, whose answer becomes the result. With no listener it returns false.
 */
package com.lanvezo.aplayer.player;

import android.media.MediaPlayer;
import android.util.Log;

class ShellPlayerInfoListener implements MediaPlayer.OnInfoListener {
    
    final ShellPlayer shellPlayer;
    
    ShellPlayerInfoListener(ShellPlayer shellPlayer) {
        this.shellPlayer = shellPlayer;
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("BesTVShellPlayer", "onInfo[" + what + "]");

        if (shellPlayer.playerEventListener != null) {
            return shellPlayer.playerEventListener.onInfo(shellPlayer, what, extra);
        } else {
            return false;
        }
    }
}
