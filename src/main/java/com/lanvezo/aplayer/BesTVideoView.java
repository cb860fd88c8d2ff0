/*
 * Plays one video URI through a MediaPlayer drawn onto this SurfaceView, and serves as the player
 * control for an attached MediaController. Two fields drive playback: currentState is what the
 * player has reached, and targetState is what the caller last asked for. A start or pause made
 * before the player is ready is therefore kept and acted on by PreparedHandler once preparation
 * ends. openVideo does nothing until both a URI and a surface holder are set. It reuses a player
 * from MediaPlayerPrepareManager when one was made for the same URI string, and otherwise builds a
 * new one. The handler classes in this package write straight into the view's package-private
 * fields.
 */
package com.lanvezo.aplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.MediaController;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class BesTVideoView extends SurfaceView implements MediaController.MediaPlayerControl {
	
	String LOG_TAG = "BesTVideoView";

	/**
	 * The states run from -1 to 5; isInPlaybackState treats PREPARED, PLAYING, PAUSED and
	 * PLAYBACK_COMPLETED as ready.
	 */
	final static int STATE_ERROR = -1;// 播放错误
	private final static int STATE_IDLE = 0;// 播放器对象刚创建

	/** 播放器准备完成，解析完成时状态 */
	final static int STATE_PREPARED = 2;
	/** 播放器正执行prepare时状态 */
	private final static int STATE_PREPARING = 1;
	final static int STATE_PLAYING = 3;
	/** 当前播放状态 */
	int currentState = STATE_IDLE;

	/**
	 * Kept apart from currentState so that a request made while preparing is still honoured later.
	 */
	int targetState = STATE_IDLE;// 目标播放状态
	/**
	 * openVideo returns early while this is null.
	 */
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	private final static int STATE_PAUSED = 4;
	final static int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Stays 0 until the player reports a size, and onMeasure falls back to default sizing while
	 * either value is 0.
	 */
	int videoWidth;
	int videoHeight;

	/**
	 * PreparedHandler compares these with the video size before it starts playback.
	 */
	int surfaceWidth;
	int surfaceHeight;
	MediaController mediaController;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnPreparedListener preparedListener;
	/**
	 * Written by BufferingUpdateHandler.
	 */
	int bufferPercentage;
	MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private Uri videoUri;
	 private Map headers;
	/**
	 * A pending seek in milliseconds that PreparedHandler applies once the player is ready; 0
	 * means no seek is pending.
	 */
	int seekWhenPrepared;
	MediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener;
	MediaPlayer.OnPreparedListener internalPreparedListener;
	private MediaPlayer.OnCompletionListener internalCompletionListener;
	private MediaPlayer.OnErrorListener internalErrorListener;
	private MediaPlayer.OnBufferingUpdateListener internalBufferingListener;
	SurfaceHolder.Callback internalSurfaceCallback;
	
	/**
	 * These stay false until PreparedHandler sets all three to true.
	 */
	boolean pauseAllowed;
	boolean seekForwardAllowed;
	boolean seekBackwardAllowed;
	
	private boolean keepLastFrameEnabled = false;

	

	public BesTVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initVideoView();
	}

	public BesTVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		internalVideoSizeListener = new VideoSizeChangedHandler(this);
		internalPreparedListener = new PreparedHandler(this);
		internalCompletionListener = new CompletionHandler(this);
		internalErrorListener = new ErrorHandler(this);
		internalBufferingListener = new BufferingUpdateHandler(this);
		internalSurfaceCallback = new VideoSurfaceCallback(this);

		initVideoView();
	}

	public BesTVideoView(Context context) {
		super(context);
		internalVideoSizeListener = new VideoSizeChangedHandler(this);
		internalPreparedListener = new PreparedHandler(this);
		internalCompletionListener = new CompletionHandler(this);
		internalErrorListener = new ErrorHandler(this);
		internalBufferingListener = new BufferingUpdateHandler(this);
		internalSurfaceCallback = new VideoSurfaceCallback(this);

		initVideoView();
	}

	private void initVideoView() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(internalSurfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;
	}

	/**
	 * reset comes before release. Passing false keeps targetState, so a later openVideo still
	 * resumes a requested play.
	 */
	final void releasePlayer(boolean clearTargetState) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			if (clearTargetState) {
				targetState = STATE_IDLE;
			}
		}
	}

	/**
	 * The method is looked up by reflection because keepLastFrame is not part of the public
	 * MediaPlayer API. When it is missing or the call fails, the stack trace is printed and false
	 * is returned.
	 */
	private boolean invokeKeepLastFrame(MediaPlayer mp, boolean keep) {
		try {
			
			Method keepLastFrame = MediaPlayer.class.getDeclaredMethod("keepLastFrame", boolean.class);
			keepLastFrame.invoke(mp, keep);
			return true;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}

	final void openVideo() {
		if (videoUri == null || surfaceHolder == null) {
			return;
		}
		// Sends the broadcast that asks the stock music service to pause, so its audio does not
		// play over the video.
		Intent intent =new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		getContext().sendBroadcast(intent);
		// The old player is dropped but targetState is kept, so a play requested before reopening
		// still takes effect.
		releasePlayer(false);
		try {
			
			MediaPlayerPrepareManager prepareManager = MediaPlayerPrepareManager.instance();
			// The match is by the URI's string form, so the string passed to the manager must
			// equal videoUri.toString().
			this.mediaPlayer = prepareManager.fetchMediaPlayer(this.videoUri.toString());
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				// All listeners are set before prepareAsync, so the prepared and size events
				// cannot be missed.
				mediaPlayer.setOnPreparedListener(internalPreparedListener);
				mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
				mediaPlayer.setOnCompletionListener(internalCompletionListener);
				mediaPlayer.setOnErrorListener(internalErrorListener);
				mediaPlayer.setOnInfoListener(infoListener);
				mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
				mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
				bufferPercentage = 0;
				mediaPlayer.setDataSource(getContext(), videoUri, headers);
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.prepareAsync();
				currentState = STATE_PREPARING;
			} else {
				mediaPlayer.setOnPreparedListener(internalPreparedListener);
				mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
				mediaPlayer.setOnCompletionListener(internalCompletionListener);
				mediaPlayer.setOnErrorListener(internalErrorListener);
				mediaPlayer.setOnInfoListener(infoListener);
				mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
				mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
				bufferPercentage = 0;
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setScreenOnWhilePlaying(true);
				currentState = STATE_PREPARING;
				// The size may already have been reported to the manager before the listener was
				// swapped, so it is replayed here.
				if (mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {
					internalVideoSizeListener.onVideoSizeChanged(mediaPlayer, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
				}
				
				// A player that has already prepared will not raise onPrepared again, so the
				// handler is called directly.
				if (prepareManager.isPrepared(this.videoUri.toString())) {
					internalPreparedListener.onPrepared(mediaPlayer);
				}
				// This drops the manager's reference, so a later prepare call there does not
				// release the player that the view now owns.
				prepareManager.reset();
			}
			attachMediaController();
		} catch (IOException e) {
			Log.w(LOG_TAG, "Unable to open content: " + videoUri, e);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			// The error state is set first, and then ErrorHandler runs as if the player itself had
			// failed; mediaPlayer may still be null here.
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException e) {
			Log.w(LOG_TAG, "Unable to open content: " + videoUri, e);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void attachMediaController() {
		if ((mediaPlayer != null) && (mediaController != null)) {
			mediaController.setMediaPlayer(this);
			// The controller is anchored to the parent view when there is one. It stays disabled
			// until the player is ready, and PreparedHandler enables it after that.
			View anchor = (getParent() instanceof View) ? (View) getParent() : this;
			mediaController.setAnchorView(anchor);
			mediaController.setEnabled(isInPlaybackState());
		}
	}

	/**
	 * Callers check that mediaController is not null before calling this.
	 */
	private void toggleMediaController() {
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}

	private boolean isInPlaybackState() {
		return (mediaPlayer != null) && (currentState != STATE_ERROR) && (currentState != STATE_IDLE) && (currentState != STATE_PREPARING);
	}

	public boolean canPause() {
		return pauseAllowed;
	}

	public boolean canSeekBackward() {
		return seekBackwardAllowed;
	}

	public boolean canSeekForward() {
		return seekForwardAllowed;
	}

	public int getAudioSessionId() {
		return 0;
	}

	public int getBufferPercentage() {
		if (mediaPlayer != null) {
			return bufferPercentage;
		}
		return 0;
	}

	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration() {
		if (isInPlaybackState()) {
			return mediaPlayer.getDuration();
		}
		// Returns -1 rather than 0 while the player is not ready.
		return -1;
	}

	public boolean isPlaying() {
		return (isInPlaybackState()) && (mediaPlayer.isPlaying());
	}

	/**
	 * 设置是否保留最后一帧的标志
	 */
	public void keepLastFrame(boolean keep) {
		keepLastFrameEnabled = keep;
	}

	public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
		super.onInitializeAccessibilityEvent(accessibilityEvent);
		accessibilityEvent.setClassName(BesTVideoView.class.getName());
	}

	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
		super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
		accessibilityNodeInfo.setClassName(BesTVideoView.class.getName());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume, menu and call keys are excluded and go straight to the superclass.
		boolean isKeyCodeSupported = (keyCode != KeyEvent.KEYCODE_BACK) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) && (keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_CALL)
				&& (keyCode != KeyEvent.KEYCODE_ENDCALL);
		if ((isInPlaybackState()) && (isKeyCodeSupported) && (mediaController != null)) {
			// The headset hook and play-pause keys toggle between start and pause. The play key
			// only starts and the pause and stop keys only pause, and those three always consume
			// the event.
			if ((keyCode != KeyEvent.KEYCODE_HEADSETHOOK) && (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
				if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
					if (!mediaPlayer.isPlaying()) {
						start();
						mediaController.hide();
					}
					return true;
				}
				if ((keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) || (keyCode == KeyEvent.KEYCODE_MEDIA_STOP)) {
					if (mediaPlayer.isPlaying()) {
						pause();
						mediaController.show();
					}
					return true;
				}
				// Any other supported key toggles the controller and then still falls through to
				// the superclass.
				toggleMediaController();
			} else {
				if (mediaPlayer.isPlaying()) {
					pause();
					mediaController.show();
					return true;
				}
				start();
				mediaController.hide();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onMeasure(int width, int height) {
		int videoViewWidth = getDefaultSize(videoWidth, width);
		int videoViewHeight = getDefaultSize(videoHeight, height);
		// The view keeps the video's aspect ratio inside the measure spec. For example, a 1280x720
		// video in an exact 1000x1000 spec fails the first test (1,280,000 < 720,000 is false) and
		// passes the second, so the height becomes 720*1000/1280 = 562, giving 1000x562.
		if ((videoWidth > 0) && (videoHeight > 0)) {
			int widthMode = MeasureSpec.getMode(width);
			int widthSize = MeasureSpec.getSize(width);
			int heightMode = MeasureSpec.getMode(height);
			int heightSize = MeasureSpec.getSize(height);
			if ((widthMode == MeasureSpec.EXACTLY) && (heightMode == MeasureSpec.EXACTLY)) {
				videoViewWidth = widthSize;
				videoViewHeight = heightSize;
				if (videoWidth * videoViewHeight < videoViewWidth * videoHeight) {
					videoViewWidth = videoWidth * videoViewHeight / videoHeight;
				} else {
					if (videoWidth * videoViewHeight > videoViewWidth * videoHeight) {
						videoViewHeight = videoHeight * videoViewWidth / videoWidth;
					}
				}
			} else {
				if (widthMode == MeasureSpec.EXACTLY) {
					int tmpWidth = widthSize;
					videoViewWidth = tmpWidth;
					videoViewHeight = videoHeight * videoViewWidth / videoWidth;
					// When the width is exact and the derived height exceeds an AT_MOST bound, the
					// height is clamped but the width is not rescaled.
					if ((heightMode == MeasureSpec.AT_MOST) && (videoViewHeight > heightSize)) {
						videoViewWidth = tmpWidth;
						videoViewHeight = heightSize;
					}
				} else {
					if (heightMode == MeasureSpec.EXACTLY) {
						int tmpheight = heightSize;
						videoViewWidth = videoWidth * tmpheight / videoHeight;
						videoViewHeight = tmpheight;
						if ((widthMode == MeasureSpec.AT_MOST) && (videoViewWidth > widthSize)) {
							videoViewWidth = widthSize;
						}
					} else {
						// With no exact side, the view uses the video's own size. It is then
						// scaled down by each AT_MOST bound in turn, height first and then width.
						videoViewWidth = videoWidth;
						videoViewHeight = videoHeight;
						if ((heightMode == MeasureSpec.AT_MOST) && (videoViewHeight > heightSize)) {
							videoViewHeight = heightSize;
							videoViewWidth = videoWidth * videoViewHeight / videoHeight;
						}
						if ((widthMode == MeasureSpec.AT_MOST) && (videoViewWidth > widthSize)) {
							videoViewWidth = widthSize;
							videoViewHeight = videoHeight * videoViewWidth / videoWidth;
						}
					}
				}
			}
		}
		setMeasuredDimension(videoViewWidth, videoViewHeight);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if ((isInPlaybackState()) && (mediaController != null)) {
			toggleMediaController();
		}
		// Returns false, so the touch is never consumed here.
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event) {
		if ((isInPlaybackState()) && (mediaController != null)) {
			toggleMediaController();
		}
		return false;
	}

	public void pause() {
		if ((isInPlaybackState()) && (mediaPlayer.isPlaying())) {
			mediaPlayer.pause();
			currentState = STATE_PAUSED;
		}
		// Set even when the player is not ready, so PreparedHandler will not start playback on its
		// own.
		targetState = STATE_PAUSED;
	}

	public int resolveAdjustedSize(int width, int widthMeasureSpec) {
		return getDefaultSize(width, widthMeasureSpec);
	}

	public void resume() {
		// Rebuilds the player from videoUri. After suspend, the kept targetState decides whether
		// playback restarts.
		openVideo();
	}

	/**
	 * Before the player is ready, the position is saved and applied on prepare. After that, the
	 * seek is immediate and any pending value is cleared.
	 */
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	public void setMediaController(MediaController mediaController) {
		// The old controller is hidden before it is replaced, so it does not stay on screen
		// unattached.
		if (this.mediaController != null) {
			this.mediaController.hide();
		}
		this.mediaController = mediaController;
		attachMediaController();
	}

	/**
	 * 当播放结束回调函数
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		completionListener = onCompletionListener;
	}

	/**
	 * 设置播放错误时回调函数
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
		errorListener = onErrorListener;
	}

	/**
	 * 设置播放器信息回调函数
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
		infoListener = onInfoListener;
	}

	/**
	 * 设置异步播放器执行prepared时回调函数
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
		preparedListener = onPreparedListener;
	}

	/**
	 * 设置异步播放器执行seek方法时回调函数
	 */
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
		this.seekCompleteListener = onSeekCompleteListener;
	}

	
	 /**
     * 设置要播放的视频
     * @param path The path of the video.
     */
	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	
	/**
     * 设置要播放的视频.
     * @param uri the URI of the video.
     */
    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }
    
    public void setVideoURI(Uri uri, Map headers) {
        videoUri = uri;
        this.headers = headers;
        // A new source cancels any pending seek from the previous one.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

	public void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		// Set even before the player is ready; PreparedHandler reads it and starts playback once
		// prepared.
		targetState = STATE_PLAYING;
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			// Unlike releasePlayer, this stops instead of resetting and always clears targetState,
			// so a later open will not auto-play.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			targetState = STATE_IDLE;
		}
	}

	public void suspend() {
		releasePlayer(false);
	}
}
