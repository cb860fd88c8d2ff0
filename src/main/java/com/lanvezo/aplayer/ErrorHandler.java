/*
 * Handles player errors by putting the view into the error state and hiding the controller. The
 * caller's error listener gets the first chance to handle the error, and a system dialog is shown
 * only when that listener is missing or returns false.
 */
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

  
  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    Log.d(videoView.LOG_TAG, "Error: " + what + "," + extra);
    videoView.currentState = BesTVideoView.STATE_ERROR;
    videoView.targetState = BesTVideoView.STATE_ERROR;
    if (videoView.mediaController != null)
    	videoView.mediaController.hide();
    
    if ((videoView.errorListener == null) || (!videoView.errorListener.onError(videoView.mediaPlayer, what, extra)))
    {
      // A null window token means the view is not attached to a window, so no dialog is shown.
      if (videoView.getWindowToken() != null)
      {
        // The platform's own texts are not in its public SDK, so they are looked up by name.
        int messageId = Resources.getSystem().getIdentifier(what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ? "VideoView_error_text_invalid_progressive_playback"
				: "VideoView_error_text_unknown", "string", "android");
        new AlertDialog.Builder(videoView.getContext()).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, new ErrorDialogClickHandler(this)).setCancelable(false).show();
      }
    }
    // Returning true marks the error as handled, so MediaPlayer does not also call its completion
    // listener.
    return true;
  }
  
  final BesTVideoView videoView;  
}
