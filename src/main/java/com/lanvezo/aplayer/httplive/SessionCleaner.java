package com.lanvezo.aplayer.httplive;

/**
 * Thread that stops the preload thread and then empties the session caches.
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
        
        if (session.mPreloadThread != null && session.mPreloadThread.isRunning()) {
            session.mPreloadThread.interrupt();
            // Waits on the preload thread's monitor until it stops running, so the clears below do
            // not race with its loading.
            synchronized (session.mPreloadThread) {
                while (session.mPreloadThread.isRunning()) {
                    try {
                        session.mPreloadThread.wait();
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
