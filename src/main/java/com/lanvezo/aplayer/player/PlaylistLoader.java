package com.lanvezo.aplayer.player;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvezo.aplayer.net.HttpManager;
import com.lanvezo.aplayer.parser.M3uParser;

/**
 * Fetches and parses the playlist off the main thread, then hands the result to the player on the
 * main thread.
 */
class PlaylistLoader extends AsyncTask {
	final M3UPlayer player;

	PlaylistLoader(M3UPlayer player) {
		super();
		this.player = player;
	}

	/**
	 * Returns null for a missing url, an empty response, or a playlist that is invalid or has no
	 * tag. A valid result comes back only once the proxy is running, so .m3u8 segments can be
	 * registered; a task interrupted while it waits for the proxy returns null.
	 */
	protected M3uParser fetchPlaylist(String... urls) {
		if (urls.length != 0) {
			String url = urls[0];
			if (!TextUtils.isEmpty(url)) {
				String text = HttpManager.requestText(url, "GET", player.headers,
						null);
				if (!TextUtils.isEmpty(text)) {
					M3uParser parsed = new M3uParser(text);
					if (parsed.isValid() && parsed.hasTag()) {
						// wait until the local proxy service is running
						while (!player.proxyService.isRunning()) {
							try {
								Thread.sleep(100L);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return null;
							}
						}
						return parsed;
					}
				}
			}
		}
		return null;
	}

	protected void deliverPlaylist(M3uParser playlist) {
		// A null result is an error, an empty playlist counts as completed, and otherwise the
		// target state decides whether to play or only prepare.
		super.onPostExecute(playlist);
		player.loader = null;
		if (isCancelled()) {
			player.state = M3UPlayer.STATE_IDLE;
			player.targetState = M3UPlayer.STATE_IDLE;
		} else if (playlist == null) {
			player.notifyError();
		} else {
			player.playlist = playlist;
			if (player.playlist.size() == 0) {
				player.notifyCompletion();
			} else if (player.targetState == M3UPlayer.STATE_PLAYING
					|| player.targetState == M3UPlayer.STATE_PAUSED) {
				player.playSegment(player.playlistIndex);
				player.state = player.targetState;
			} else if (player.targetState == M3UPlayer.STATE_PREPARED) {
				player.prepareSegment(player.playlistIndex);
				player.state = M3UPlayer.STATE_PREPARED;
			}
		}
	}

    @Override
    protected Object doInBackground(Object... urls) {
		return fetchPlaylist((String[])urls);
    }

    @Override
    protected void onPostExecute(Object result) {
    	deliverPlaylist((M3uParser)result);
    }
}
