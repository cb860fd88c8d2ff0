/*
 * Stand-in for LibVLC's org.videolan.libvlc.IVideoPlayer (the native VLC player cannot be had
 * here): the view that the player draws into, asks for DRM keys and hands each segment's
 * access-log line.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {

    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

    boolean fetchDrmKey(String drmId, byte[] out);

    void uploadSegmentInfo(String segmentInfo);
}
