/*
 * Runnable posted by HlsProxyListener that calls the player's startLivePlayback, reaching the
 * player through the listener.
 */
package com.lanvezo.aplayer.player;

class HlsStartTask implements Runnable {

    final HlsProxyListener proxyListener;

    HlsStartTask(HlsProxyListener proxyListener) {
        this.proxyListener = proxyListener;
    }

    @Override
    public void run() {
        proxyListener.hlsPlayer.startLivePlayback();
    }
}
