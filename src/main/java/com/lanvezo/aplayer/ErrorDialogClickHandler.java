/*
 * Handles the OK button of the error dialog by treating the failed playback as finished, through
 * the view's completion listener.
 */
package com.lanvezo.aplayer;

import android.content.DialogInterface;

class ErrorDialogClickHandler
  implements DialogInterface.OnClickListener
{
  ErrorDialogClickHandler(ErrorHandler errorHandler)
  {
	  
    this.errorHandler = errorHandler;
  }

  
  public void onClick(DialogInterface dialog, int which)
  {
    if (errorHandler.videoView.completionListener != null)
    	errorHandler.videoView.completionListener.onCompletion(errorHandler.videoView.mediaPlayer);
  }
  
  final ErrorHandler errorHandler;

}
