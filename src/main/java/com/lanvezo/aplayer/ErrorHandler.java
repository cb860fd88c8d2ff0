package com.lanvezo.aplayer;

import android.app.AlertDialog;
import android.content.res.Resources;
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
    videoView.currentState = BesTVideoView.STATE_ERROR;
    videoView.targetState = BesTVideoView.STATE_ERROR;
    if (videoView.mediaController != null)
    	videoView.mediaController.hide();
    
    if ((videoView.errorListener == null) || (!videoView.errorListener.onError(videoView.mediaPlayer, paramInt1, paramInt2)))
    {
      if (videoView.getWindowToken() != null)
      {
        // The platform's own texts are not in its public SDK, so they are looked up by name.
        int messageId = Resources.getSystem().getIdentifier(paramInt1 == 200 ? "VideoView_error_text_invalid_progressive_playback"
				: "VideoView_error_text_unknown", "string", "android");
        new AlertDialog.Builder(videoView.getContext()).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, new ErrorDialogClickHandler(this)).setCancelable(false).show();
      }
    }
    return true;
  }
  
  final BesTVideoView videoView;  
}
