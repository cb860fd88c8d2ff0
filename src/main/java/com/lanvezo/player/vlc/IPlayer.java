/*
 * Declares a player contract: playback lifecycle calls, data-source setup with optional request
 * headers and a start position, bandwidth and audio-track switching, and position and buffer
 * queries. Three nested callback interfaces let an implementation report playback events, ask the
 * caller for DRM key bytes and hand over a list of audio tracks.
 */
package com.lanvezo.player.vlc;

import com.lanvezo.player.vlc.accesslog.AccessLog;

import java.util.List;
import java.util.Map;

public interface IPlayer {

	void play();

	void pause();

	void stop();

	void resume();

	void suspend();

	void release();

	void seekTo(int msec);

	void changeSurfaceMode();

	void setSurfaceMode(int mode);

	void setDataSource(String path);

	void initAccessLog(AccessLog log);

	String retrieveAccessLog();

	void setDrmScheme(String scheme);

    void setDataSource(String path, int current);
    
    void setDataSource(final String path, final Map<String, String> headers);

    void setDataSource(final String path, final Map<String, String> headers, final int current);

    boolean isPlaying();

	int[] getBandwidthList();

	int getCurrentBandwidthIndex();

	int getBufferedDurationMs();

	void switchBandwidthIndex(int bandwidthIndex);

	int getCurrentDownloadSpeed();

	byte[] snapshot();

	void setPlayerEventListner(IPlayer.PlayerEventListner listner);

	void setQueryDrmKeyCallback(IPlayer.QueryDrmKeyCallback callback);

	void switchAudioIndex(int index);

	void setOnMultiAudioFoundListner(
			IPlayer.MultiAudioFoundListner listner);

	int getCurrentPosition();

	int getDuration();

	public static interface PlayerEventListner {

		public void onBuffering(IPlayer mp);

		public void onCompletion(IPlayer mp);

		/**
		 * Unlike the other event callbacks, this one returns a boolean to the implementation that
		 * raised the error.
		 */
		public boolean onError(IPlayer mp);

		public void onPrepared(IPlayer mp);

		public void onHLSConnect(IPlayer mp);

	}
	
	/**
	 * query key interface
	 *
	 */
	 public static interface QueryDrmKeyCallback{

	    /**
	     * The caller allocates out, so its length is fixed before the call; the boolean is the
	     * only other result.
	     */
	    public boolean queryDrmKey(String drmId,
	            byte[] out);

	}
	

	public static interface MultiAudioFoundListner {

		public void onMultiAudioFoundListner(IPlayer mp, List<String> list);

	}

}
