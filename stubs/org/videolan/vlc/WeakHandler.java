/*
 * Stand-in for VLC's org.videolan.vlc.WeakHandler (the native VLC player cannot be had here): a
 * Handler that holds its owner weakly, so a registered handler does not keep the owner alive.
 */
package org.videolan.vlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
