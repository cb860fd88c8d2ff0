/*
 * Stand-in for LibVLC's org.videolan.libvlc.LibVlcException (the native VLC player cannot be had
 * here): the failure that starting the player reports.
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {

    private static final long serialVersionUID = 1L;
}
