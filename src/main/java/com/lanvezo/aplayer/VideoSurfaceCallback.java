package com.lanvezo.aplayer;

import android.view.SurfaceHolder;

class VideoSurfaceCallback
  implements SurfaceHolder.Callback
{
  VideoSurfaceCallback(BesTVideoView besTVideoView)
  {
	  videoView = besTVideoView;
  }

  /**
   * Keeps the surface size. Starts a player that waits for the surface to match the video, as the
   * prepared handler returns early until it does.
   */
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
	// Stored even when nothing starts, so the sizes can be compared later.
	videoView.surfaceWidth = width;
	videoView.surfaceHeight = height;
    // Starts only when playback was requested and the surface has exactly the video's size.
    boolean isValidState = videoView.targetState == BesTVideoView.STATE_PLAYING;
    boolean hasValidSize = (videoView.videoWidth == width) && (videoView.videoHeight == height);
    if ((videoView.mediaPlayer != null) && isValidState && hasValidSize)
    {
      // A pending seek is applied before start. 0 means there is none.
      if (videoView.seekWhenPrepared != 0)
    	  videoView.seekTo(videoView.seekWhenPrepared);
      videoView.start();
    }
  }

  /**
   * openVideo waits for this holder, so the video opens here when a URI is already set.
   */
  public void surfaceCreated(SurfaceHolder holder)
  {
	videoView.surfaceHolder = holder;
	videoView.openVideo();
  }

  /**
   * The player cannot outlive its surface; targetState is cleared too.
   */
  public void surfaceDestroyed(SurfaceHolder holder)
  {
	// Cleared before the player is released, so nothing keeps using the destroyed holder.
	videoView.surfaceHolder = null;
    if (videoView.mediaController != null)
    	videoView.mediaController.hide();
    videoView.releasePlayer(true);
  }

  final BesTVideoView videoView;
}
