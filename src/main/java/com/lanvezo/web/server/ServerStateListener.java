package com.lanvezo.web.server;

/**
 * Hears the local HTTP server come up, fail to bind and stop.
 */
public interface ServerStateListener {
    /**
     * Called only when start() fails to bind; start() then also throws.
     */
    void onError();

    void onStarted();

    void onStopped();
}
