/*
 * Picks the highest variant index playback may use, from a synchronized history of the indices
 * recorded so far. An index is recorded only through addToHistory, and nextIndex reads the history
 * without clearing it. The result moves up by one only after the same index has been recorded
 * three times in a row.
 */
package com.lanvezo.aplayer.httplive;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BandwidthLimiter {

    private static final int HISTORY_SIZE = 3;
    private static final String TAG = "BandwidthLimiter";

    private List history = new ArrayList();
    private int maxIndex; 
    
    public BandwidthLimiter(int totalNum) {
        maxIndex = totalNum;
    }
    
    public synchronized int nextIndex() {
        int nextIndex = 0;
        int historyNum = this.history.size();
        if (historyNum == 0) {
            return nextIndex;
        } else {
            nextIndex = (Integer)this.history.get(historyNum - 1);
        }

        // Steps up only when the last HISTORY_SIZE entries all equal the latest. For example,
        // history [1,1,1] with maxIndex 3 returns 2, while history [0,1,1] returns 1 and a history
        // of two entries never steps up.
        boolean check = historyNum >= HISTORY_SIZE;
        for (int i = historyNum - 1; i >= 0; --i) {
            if (i < historyNum - HISTORY_SIZE) {
                break;
            }
            if ((Integer)this.history.get(i) != nextIndex) {
                check = false;
                break;
            }
        }

        // Caps the result at maxIndex - 1, so with a total of 3 the highest index returned is 2.
        if (check && nextIndex < maxIndex-1) {
            nextIndex += 1;
        }
        
        Log.i(TAG, String.format("nextAllowedMaxIndex[%d]", nextIndex));
        
        return nextIndex;
    }
    
    public synchronized void addToHistory(int bw) {
        Log.i(TAG, String.format("add index[%d] to history list.", bw));
        this.history.add(bw);
    }
    
}
