/*
 * Receives proxy state reports for one HlsPlayer. Only onStarted acts, scheduling the player's
 * delayed load through its handler; error and stop reports are ignored.
 */
package com.lanvezo.aplayer.player;

import com.lanvezo.aplayer.MediaProxyService.OnMediaProxyServiceListener;

class HlsProxyListener implements OnMediaProxyServiceListener {

    final HlsPlayer hlsPlayer;
    
    HlsProxyListener(HlsPlayer hlsPlayer) {
        this.hlsPlayer = hlsPlayer;
    }
    
    @Override
    public void onError() {
    }

    @Override
    public void onStarted() {
        // run on the thread that created the player
        hlsPlayer.handler.post(new HlsStartTask(this));
    }

    @Override
    public void onStopped() {
    }
}
