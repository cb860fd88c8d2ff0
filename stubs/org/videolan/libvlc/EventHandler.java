/*
 * Stand-in for LibVLC's org.videolan.libvlc.EventHandler (the native VLC player cannot be had
 * here): the player reports each event through callback, which posts it to every registered
 * handler as a Bundle holding the code under "event".
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    public static final int MediaPlayerPlaying = 260;
    public static final int MediaPlayerPaused = 261;
    public static final int MediaPlayerStopped = 262;

    private static final EventHandler sInstance = new EventHandler();

    private final List<Handler> mHandlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return sInstance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!mHandlers.contains(handler))
            mHandlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    /** Called by the player for each event; extra values may ride in b. */
    public synchronized void callback(int event, Bundle b) {
        for (Handler handler : mHandlers) {
            // Each handler gets its own copy; LibVLC puts the code into b and sends that one
            // Bundle.
            Bundle data = new Bundle(b);
            data.putInt("event", event);
            Message msg = Message.obtain(handler);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
}
