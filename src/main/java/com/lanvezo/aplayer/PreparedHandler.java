/*
 * Finishes setup once the player is prepared. It marks the view as prepared, attaches the surface
 * and allows pause and seek, then notifies the caller and enables the controller. It applies any
 * pending seek, and it starts playback only when start was requested and the surface already has
 * the video's size.
 */
package com.lanvezo.aplayer;

import android.media.MediaPlayer;

class PreparedHandler
  implements MediaPlayer.OnPreparedListener
{
  PreparedHandler(BesTVideoView besTVideoView)
  {
	  videoView = besTVideoView;
  }

  public void onPrepared(MediaPlayer mediaPlayer)
  {
	 videoView.currentState = BesTVideoView.STATE_PREPARED;
    // A player reused from MediaPlayerPrepareManager gets its display attached here, since
    // openVideo skips that step for it.
    videoView.mediaPlayer.setDisplay(videoView.surfaceHolder);
    videoView.seekForwardAllowed = true;
    videoView.seekBackwardAllowed = true;
    videoView.pauseAllowed = true;
    if (videoView.preparedListener != null)
		videoView.preparedListener.onPrepared(videoView.mediaPlayer);
    if (videoView.mediaController != null)
    	videoView.mediaController.setEnabled(true);
    videoView.videoWidth = mediaPlayer.getVideoWidth();
    videoView.videoHeight = mediaPlayer.getVideoHeight();
    // The pending seek is copied first, because seekTo clears seekWhenPrepared now that the view
    // is ready.
    int i = videoView.seekWhenPrepared;
    if (i != 0)
    	videoView.seekTo(videoView.seekWhenPrepared);
    // With no video size, for example audio only, playback starts at once if it was requested,
    // with no surface check.
    if ((videoView.videoWidth == 0) || (videoView.videoHeight == 0))
    {
      if (videoView.targetState == BesTVideoView.STATE_PLAYING)
    	  videoView.start();
      return;
    }
    videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
    // If the surface does not yet match the video's size, the handler returns here without
    // starting playback.
    if ((videoView.surfaceWidth != videoView.videoWidth) || (videoView.surfaceHeight != videoView.videoHeight))
		return;
    if (videoView.targetState == BesTVideoView.STATE_PLAYING)
    {
    	videoView.start();
      if (videoView.mediaController != null)
    	  videoView.mediaController.show();
    }
    else if ((!videoView.isPlaying()) && ((i != 0) || (videoView.getCurrentPosition() > 0)) && (videoView.mediaController != null))
	  videoView.mediaController.show(0);
  }
  
  final BesTVideoView videoView;
}
