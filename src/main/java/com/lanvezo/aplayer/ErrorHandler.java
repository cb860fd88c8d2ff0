package com.lanvezo.aplayer;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

class ErrorHandler
  implements MediaPlayer.OnErrorListener
{
  ErrorHandler(BesTVideoView besTVideoView)
  {
	  videoView = besTVideoView;
  }

  
  /**
   * The dialog appears only when no listener handles the error and the view has a window token,
   * which an AlertDialog needs. Returning true keeps MediaPlayer from also calling the completion
   * listener.
   */
  public boolean onError(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2)
  {
    Log.d(videoView.LOG_TAG, "Error: " + paramInt1 + "," + paramInt2);
    videoView.currentState = -1; // STATE_ERROR
    videoView.targetState = -1; // STATE_ERROR
    if (videoView.mediaController != null)
    	videoView.mediaController.hide();
    
    if ((videoView.errorListener == null) || (!videoView.errorListener.onError(videoView.mediaPlayer, paramInt1, paramInt2)))
    {
      if (videoView.getWindowToken() != null)
      {
        int messageId = paramInt1 == 200 ? android.R.string.VideoView_error_text_invalid_progressive_playback
				: android.R.string.VideoView_error_text_unknown;
        new AlertDialog.Builder(videoView.getContext()).setMessage(messageId)
				.setPositiveButton(android.R.string.VideoView_error_button, new ErrorDialogClickHandler(this)).setCancelable(false).show();
      }
    }
    return true;
  }
  
  final BesTVideoView videoView;  
}
