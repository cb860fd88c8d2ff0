package com.lanvezo.aplayer.httplive;

/**
 * Thread that stops the refresh thread and then empties the session caches.
 */
class SessionCleaner extends Thread {
    final LiveSession session;

    SessionCleaner(LiveSession session) {
        super();
        this.session = session;
    }
    
    @Override
    public void run() {
        super.run();
        
        if (session.mRefreshThread != null && session.mRefreshThread.isRunning()) {
            session.mRefreshThread.interrupt();
            // Waits on the refresh thread's monitor until it stops running, so the clears below do
            // not race with its loading.
            synchronized (session.mRefreshThread) {
                while (session.mRefreshThread.isRunning()) {
                    try {
                        session.mRefreshThread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        session.mBandwidthVariants.clear();
        session.mPlaylistCache.clear();
        session.mCipherKeys.clear();

        session.mPendingSegments.clear();
    }

}
