/*
 * Stand-in for VLC's org.videolan.vlc.Util (the native VLC player cannot be had here): hands out
 * the one LibVLC player of the process.
 */
package org.videolan.vlc;

import android.content.Context;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class Util {

    private static LibVLC sLibVLC;

    /**
     * This stub ignores the context and never throws, unlike VLC, which initializes the player
     * here.
     */
    public static synchronized LibVLC getLibVlcInstance(Context context) throws LibVlcException {
        if (sLibVLC == null)
            sLibVLC = new LibVLC();
        return sLibVLC;
    }
}
