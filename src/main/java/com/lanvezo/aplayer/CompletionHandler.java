/*
 * Marks the view completed in both state fields, hides the controller, and then passes the event
 * on to the caller's completion listener.
 */
package com.lanvezo.aplayer;

import android.media.MediaPlayer;

class CompletionHandler
  implements MediaPlayer.OnCompletionListener
{
  CompletionHandler(BesTVideoView besTVideoView)
  {
	  videoView = besTVideoView;
  }

  public void onCompletion(MediaPlayer mp)
  {
	  videoView.currentState = BesTVideoView.STATE_PLAYBACK_COMPLETED;
	  videoView.targetState = BesTVideoView.STATE_PLAYBACK_COMPLETED;
    if (videoView.mediaController != null)
    	videoView.mediaController.hide();
    if (videoView.completionListener != null)
    	videoView.completionListener.onCompletion(videoView.mediaPlayer);
  }
  
  final BesTVideoView videoView;
}
