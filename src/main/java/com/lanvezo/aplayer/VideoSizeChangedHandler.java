/*
 * Copies the player's video size into the view. When both sides are nonzero, it fixes the surface
 * buffer to that size and asks for a new layout.
 */
package com.lanvezo.aplayer;

import android.media.MediaPlayer;

class VideoSizeChangedHandler
  implements MediaPlayer.OnVideoSizeChangedListener
{
  VideoSizeChangedHandler(BesTVideoView besTVideoView)
  {
	  videoView = besTVideoView;
  }

  public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
  {
	 // The size is read back from the player, not taken from the callback arguments.
	 videoView.videoWidth = mp.getVideoWidth();
	 videoView.videoHeight = mp.getVideoHeight();
    if ((videoView.videoWidth != 0) && (videoView.videoHeight != 0))
    {
    	videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
    	videoView.requestLayout();
    }
  }
  
  final BesTVideoView videoView;
}
