/*
 * Background thread that warms the session caches. It loads the master playlist and every variant
 * playlist, then, for a playlist that has ended, downloads the first segment of variant 0. Each
 * step checks for interruption so a stop can cut it short. When it finishes, it clears running and
 * notifies any thread waiting on its monitor, which is how a waiter learns that preloading is
 * over.
 */
package com.lanvezo.aplayer.httplive;

import android.os.Bundle;

public class SegmentPreloader extends Thread {
    
    /**
     * Set in start, not in run, so isRunning is already true when start returns and a waiter
     * cannot miss the thread.
     */
    private boolean running = false;
    final LiveSession session;
    
    protected SegmentPreloader(LiveSession session) {
        super();
        this.session = session;
    }
    
    public boolean isRunning() {
        return running;
    }
    
    @Override
    public void run() {
        super.run();
        
        try {
            session.getMasterPlaylist();
            int mvCount = session.mBandwidthVariants.size();
            for (int i = 0; i < mvCount; ++i) {
                if (isInterrupted()) break;
                session.getPlaylist(i, false);
            }
            
            // Asked for again after the loop, so this still runs when the loop stopped early on
            // interruption.
            M3UPlaylist firstVariant = session.getPlaylist(0, false);
            // Only a playlist with EXT-X-ENDLIST has its segments preloaded.
            if (firstVariant.isEnded()) {
                Bundle tags = firstVariant.getTags();
                int startSeq = 0;
                if (tags != null) {
                    startSeq = tags.getInt("media-sequence", 0);
                }
                //only preload the first segment
                int preloadCount = 1;
                for (int i = 0; i < preloadCount; ++i) {
                    if (i < firstVariant.getEntryCount()) {
                        if (isInterrupted()) break;
                        // The segment number is the media sequence plus the position. For example,
                        // media-sequence 5 makes position 0 into segment 5.
                        session.downloadSegment(firstVariant, i, startSeq + i);
                    }
                }
            }
        } catch (HttpLiveException e) {
            e.printStackTrace();
        }
        
        // Cleared before notify, so a woken waiter that loops on isRunning sees false and stops
        // waiting.
        running = false;
        // notify a thread waiting for preloading to complete
        synchronized (this) {
            notify();
        }
    }

    @Override
    public synchronized void start() {
        running = true;
        super.start();
    }

}
