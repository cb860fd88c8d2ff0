/*
 * Forwards the view's playback completion to the shell player's event listener, passing the shell
 * player rather than the MediaPlayer. Nothing happens when no listener is set.
 */
package com.lanvezo.aplayer.player;

import android.media.MediaPlayer;

class ShellPlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    final ShellPlayer shellPlayer;

    ShellPlayerCompletionListener(ShellPlayer shellPlayer) {
        this.shellPlayer = shellPlayer;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (shellPlayer.playerEventListener != null) {
            shellPlayer.playerEventListener.onCompletion(shellPlayer);
        }
    }
}
