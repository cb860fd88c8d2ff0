/*
 * Singleton that runs a LocalHttpServer, with handlers for M3U8 playlists, TS segments and DRM
 * keys, and keeps live sessions in LiveSessionRegistry keyed by a hash of the play URL. start
 * builds the server and launches it on its own thread. The server then reports back through the
 * ServerStateListener callbacks, which move the state to running or stopped. A failed start is
 * retried up to MAX_RETRIES times. Local play URLs can be built only while the state is running.
 */
package com.lanvezo.aplayer;

import android.content.Context;
import android.util.Log;

import com.lanvezo.web.server.ServerStateListener;
import com.lanvezo.aplayer.httplive.DrmKeyManager;
import com.lanvezo.aplayer.httplive.LiveSession;
import com.lanvezo.aplayer.httplive.LiveSession.LiveInfoItem;
import com.lanvezo.aplayer.httplive.MediaProxyErrorInfoCollector;
import com.lanvezo.aplayer.httplive.MediaProxyErrorInfoCollector.OnErrorListener;
import com.lanvezo.aplayer.httplive.RemoteLiveSession;
import com.lanvezo.aplayer.httpservice.LocalHttpServer;
import com.lanvezo.aplayer.httpservice.RemoteUrlBuilder;
import com.lanvezo.aplayer.httpservice.UrlBuilder;
import com.lanvezo.aplayer.httpservice.handler.DrmKeyHandler;
import com.lanvezo.aplayer.httpservice.handler.M3u8Handler;
import com.lanvezo.aplayer.httpservice.handler.TsHandler;
import com.lanvezo.aplayer.net.CryptoUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class MediaProxyService implements ServerStateListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "MediaProxyService";
	/**
	 * With 3, the first three server errors each start another attempt and a fourth leaves the
	 * service stopped. A successful start resets the count.
	 */
	private static final int MAX_RETRIES = 3;
	private static final MediaProxyService INSTANCE = new MediaProxyService();
	private static final int STATE_STOPPED = 0;
	private static final int STATE_STARTING = 1;
	private static final int STATE_RUNNING = 2;

	/**
	 * ProxyServiceRunnable reads this field when it runs, so it sees null if stop ran first.
	 */
	LocalHttpServer httpServer;

	private int state = STATE_STOPPED;

	private String keyServerAddress;
	private byte[] cipherKey;

	OnMediaProxyServiceListener listener;

	private int retryCount = 0;

	private MediaProxyService() {
	}

	private void startProxyThread() {
		Thread proxyThread = new Thread(new ProxyServiceRunnable(this));
		proxyThread.start();
	}

	private void stopServer() {
		if (httpServer != null) {
			httpServer.stop();
			httpServer = null;
		}
		state = STATE_STOPPED;
	}

	public static MediaProxyService instance() {
		return INSTANCE;
	}

	/**
	 * Calls startCleanup on every registered session, then empties the registry.
	 */
	public void clear() {
		LiveSessionRegistry registry = LiveSessionRegistry.getInstance();
		Iterator sessionIds = registry.getSessionIds().iterator();
		while (true) {
			if (!sessionIds.hasNext()) {
				registry.clearSessions();
				return;
			}
			LiveSession session = registry.getSession((String) sessionIds.next());
			if (session != null) {
				session.startCleanup();
			}
		}
	}

	public void clearCacheData(String playUrl) {
		LiveSessionRegistry registry = LiveSessionRegistry.getInstance();
		// The raw URL is hashed here, while the getters below take the hash directly.
		String urlKey = CryptoUtils.hashUrl(playUrl);
		LiveSession session = registry.getSession(urlKey);
		if (session != null) {
			session.startCleanup();
			registry.removeSession(urlKey);
		}
	}

	public String createLocalPlayurl(String url) {
		// Throws until onStarted has moved the state to running, including while a start is still
		// in progress.
		if (this.state != STATE_RUNNING) {
			throw new IllegalStateException("Media proxy service is not running!");
		}
		return UrlBuilder.buildM3u8Url(url);
	}

	public String createRemotePlayurl(String url) {
		if (this.state != STATE_RUNNING) {
			throw new IllegalStateException("Media proxy service is not running!");
		}
		return RemoteUrlBuilder.buildRemoteM3u8Url(url);
	}

	public String getAccessLog(String hexSha1PlayUrl) {
		LiveSession session = LiveSessionRegistry.getInstance().getSession(hexSha1PlayUrl);
		if (session == null) {
			return "";
		}
		return session.getLogText();
	}

	public byte[] getCipherKey() {
		return this.cipherKey;
	}

	public int getCurrentBandwidth(String hexSha1PlayUrl) {
		LiveSession session = LiveSessionRegistry.getInstance().getSession(hexSha1PlayUrl);
		if (session != null) {
			return session.getCurrentBandwidth();
		}
		return 0;
	}

	/**
	 * 取得当前的下载速度
	 */
	public long getCurrentDownloadSpeed(String hexSha1PlayUrl) {
		LiveSession session = LiveSessionRegistry.getInstance().getSession(hexSha1PlayUrl);
		if (session != null) {
			return session.getDownloadSpeed();
		}
		return 0L;
	}

	public String getKeyServerAddress() {
		return this.keyServerAddress;
	}

	public LiveSession.LiveInfoItem getLiveInfoItem(String hexSha1PlayUrl) {
		LiveSession session = LiveSessionRegistry.getInstance().getSession(hexSha1PlayUrl);
		if (session != null) {
			return session.getLiveInfo();
		}
		return null;
	}

	public synchronized boolean isRunning() {
		if (this.state == STATE_RUNNING) {
			return true;
		}
		return false;
	}

	/**
	 * The state stays stopped while the retry thread runs, so isRunning reports false until
	 * onStarted is called. The retry reuses the same httpServer.
	 */
	public synchronized void onError() {
		Log.d(TAG, "onError");
		this.state = STATE_STOPPED;
		if (this.retryCount < MAX_RETRIES) {
			startProxyThread();
			this.retryCount += 1;
		}
	}

	public synchronized void onStarted() {
		Log.d(TAG, "onStarted");
		this.state = STATE_RUNNING;
		this.retryCount = 0;
		if (this.listener != null) {
			this.listener.onStarted();
		}
	}

	public synchronized void onStopped() {
		Log.d(TAG, "onStopped");
		// The listener is notified before the state is changed.
		if (this.listener != null) {
			this.listener.onStopped();
		}
		this.state = STATE_STOPPED;
	}

	/**
	 * 启动已注册会话的加载
	 * 
	 * @param playUrl
	 */
	public void prepare(String playUrl) {
		// The argument is used as the registry key as it stands, in the form that
		// registerLiveSession returns.
		LiveSession session = LiveSessionRegistry.getInstance().getSession(playUrl);
		if (session != null) {
			session.startPreloadThread();
		}
	}

	public String registerLiveSession(String playUrl, Context ctx) {
		return registerLiveSession(playUrl, null, ctx);
	}

	public String registerLiveSession(String playUrl, Map headers, Context ctx) {
		return registerLiveSession(playUrl, headers, ctx, false);
	}

	/**
	 * 将PC的播放地址，转换为APK内本地的播放地址
	 * @param playUrl   播放实际地址
	 * @param headers   HTTP请求的头
	 * @param ctx		场景
	 * @param remote		为true时注册远程会话
	 * @return 返回播放的hash KEY
	 */
	public String registerLiveSession(String playUrl, Map headers, Context ctx, boolean remote) {
		String sessionHash = null;
		// The remote flag also selects which registry instance is used.
		LiveSessionRegistry registry = LiveSessionRegistry.getInstance(remote);
		// 播放流地址需要以http开头
		if (playUrl.startsWith("http") || playUrl.startsWith("https")) {
			sessionHash = CryptoUtils.hashUrl(playUrl);
			if (remote) {
				// A remote session always replaces an existing one, while a local one is added
				// only if none is registered under that hash.
				registry.putSession(sessionHash, new RemoteLiveSession(playUrl, headers, ctx));
			} else if (!registry.hasSession(sessionHash)) {
				registry.putSession(sessionHash, new LiveSession(playUrl, headers, ctx));
			}
		}
		return sessionHash;
	}

	/**
	 * 设置获取要下载DRM加密KEY的URL
	 */
	public void setDrmScheme(String schemeHead) {
		DrmKeyManager.getInstance().setKeyUrlPrefix(schemeHead);
	}

	public void setKeySrvAddressAndCipherKey(String keySrvAddress, byte[] cipherKey) {
		this.keyServerAddress = keySrvAddress;
		this.cipherKey = cipherKey;
	}

	public void setOnErrorListener(MediaProxyErrorInfoCollector.OnErrorListener errorListener) {
		MediaProxyErrorInfoCollector.instance().setOnErrorListener(errorListener);
	}

	public synchronized void setOnMediaProxyServiceListener(OnMediaProxyServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置DRM加密密钥确认的回调函数
	 */
	public void setQueryDrmKeyCallback(QueryDrmKeyCallback callback) {
		DrmKeyManager.getInstance().setQueryCallback(callback);
	}

	public synchronized void start() {
		// Does nothing unless the state is stopped, so a second call while starting or running is
		// ignored.
		if (this.state == STATE_STOPPED) {
			httpServer = new LocalHttpServer();
			httpServer.setListener(this);
			httpServer.registerHandler("/requestM3U8.m3u8", new M3u8Handler());
			httpServer.registerHandler("/requestTS", new TsHandler());
			httpServer.registerHandler("/requestDRMKey", new DrmKeyHandler());
			startProxyThread();
			// The state is set to starting right after the thread is launched; only onStarted
			// moves it to running.
			this.state = STATE_STARTING;
		}
	}

	public synchronized void stop() {
		stopServer();
		// Sessions are dropped from the registry returned by getInstance() without calling
		// startCleanup, unlike in clear.
		LiveSessionRegistry.getInstance().clearSessions();
	}

	/**
	 * Starts the server on its own thread; a failed start is reported to the service's listener.
	 */
	static class ProxyServiceRunnable implements Runnable {

		final MediaProxyService service;

		ProxyServiceRunnable(MediaProxyService s) {
			service = s;
		}

		@Override
		public void run() {
			LocalHttpServer server = service.httpServer;
			if (server != null) {
				try {
					server.start();
				} catch (IOException e) {
					e.printStackTrace();
					if (service.listener != null) {
						service.listener.onError();
					}
				}
			}
		}
	}

	public interface OnMediaProxyServiceListener {
		public void onError();

		public void onStarted();

		public void onStopped();
	}
}
