/*
 * Logs each completed seek on the view. It changes no state and notifies no listener; ShellPlayer
 * registers it along with the other view listeners.
 */
package com.lanvezo.aplayer.player;

import android.media.MediaPlayer;
import android.util.Log;

class ShellPlayerSeekListener implements MediaPlayer.OnSeekCompleteListener {
    
    final ShellPlayer shellPlayer;
    
    ShellPlayerSeekListener(ShellPlayer shellPlayer) {
        this.shellPlayer = shellPlayer;
    }
    
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.i("BesTVShellPlayer", "onSeekComplete");
    }
}
