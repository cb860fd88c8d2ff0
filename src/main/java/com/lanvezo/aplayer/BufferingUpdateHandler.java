/*
 * Stores the player's latest buffering percentage in the view, where getBufferPercentage reads it.
 */
package com.lanvezo.aplayer;

import android.media.MediaPlayer;

class BufferingUpdateHandler
  implements MediaPlayer.OnBufferingUpdateListener
{
  BufferingUpdateHandler(BesTVideoView besTVideoView)
  {
	  videoView = besTVideoView;
  }

  /**
   * 根据百分比，进行更新
   */
  public void onBufferingUpdate(MediaPlayer mp, int percent)
  {
    videoView.bufferPercentage = percent;
  }
  
  final BesTVideoView videoView;

}
