/*
 * Full-screen video player activity that plays a url from its launching Intent through MediaPlayer
 * into a SurfaceView. onCreate wires the listeners and reads the title, url, video type and total
 * time; nothing plays until surfaceCreated, which starts ".mp4" urls directly and routes every
 * other url through MediaProxyService, which returns a local play url. mState is set by the
 * prepared, pause, call, ad and error callbacks and gates the controls. A once-a-second Timer
 * posts message 101 so MyHandler refreshes the time text and seek bar on the UI thread and hides
 * the control bar. finishAct and onDestroy each stop and release the player and the proxy.
 */
package com.lanvezo.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.smartmad.ads.android.SMAdInterstitial;
import cn.smartmad.ads.android.SMAdInterstitialListener;
import cn.smartmad.ads.android.SMAdManager;
import cn.smartmad.ads.android.SMRequestEventCode;

import com.lanvezo.aplayer.MediaProxyService;
import com.lanvezo.aplayer.MediaProxyService.OnMediaProxyServiceListener;
import com.lanvezo.aplayer.httplive.MediaProxyErrorInfoCollector.OnErrorListener;
import com.lanvezo.player.controller.AudioControlBar;
import com.lanvezo.player.controller.AudioSeekBar;
import com.lanvezo.player.vlc.tools.CipherHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.zenterex.app.R;

/**
 * Handles clicks for its own buttons and is the surface callback of m_videoView, so start_player
 * is first reached from surfaceCreated.
 */
public class SysPlayer extends Activity implements View.OnClickListener,
		android.view.SurfaceHolder.Callback {

	private static final String TAG = "NBAPLAYER";
	/**
	 * Result codes passed to setResult by finishAct; RET_CONN_FAIL is also the result for any
	 * outcome that is neither RESULT_OK nor RET_RECV_FAIL.
	 */
	public final static int RET_CONN_FAIL = 1;
	public final static int RET_RECV_FAIL = 2;
	SurfaceView m_videoView;
	SurfaceHolder m_holder;
	TextView m_tViewPlaytime;
	TextView m_tViewTotaltime;
	SeekBar m_SeekBar;
	Button m_buttonPlay;
	Button m_buttonScale;
	/**
	 * Mirrors the control panel visibility and is written only by displayControlbar; the timer
	 * task and message 101 do nothing while it is false.
	 */
	boolean m_bContrlbarVisible;

	Handler m_handler;
	Timer m_timer;

	TextView m_tViewStatus;
	TextView m_buffer;
	private SeekBar m_SoundBar;
	View m_layoutTopView;

	ImageView mVideoBgImageView;
	AudioManager mAudioManager;
	/**
	 * Handler "what" for a deferred rescale, kept apart from the 100, 101 and 102 messages
	 * MyHandler also reads.
	 */
	final int MSG_WHAT_SCALE = 10000;
	boolean created = false;

	MediaPlayer mediaPlayer;
	/**
	 * Scale mode, either 4 or 5; scale() combines it with the screen orientation to pick a layout
	 * type, and changes it only once the video size is known.
	 */
	int mScale = 4;
	int mImgW = 0;
	int mImgH = 0;
	/**
	 * Playback position in milliseconds, saved in surfaceCreated and used once by onPrepared to
	 * seek back.
	 */
	int mPrevPlayPos = 0;

	boolean mSeekable = true;
	/**
	 * False for live items (flag 1), set on every start_player; onClick ignores pause requests
	 * while it is false.
	 */
	boolean mPasueable = true;
	/**
	 * Set once teardown begins, so finishAct runs at most once and the error listener does not
	 * finish the activity a second time.
	 */
	boolean mFinishOP = false;
	/**
	 * True from seekTo until onSeekComplete; while it is set, the timer refresh leaves the time
	 * text and seek bar alone so a requested position is not overwritten.
	 */
	boolean isSeeking = false;

	public enum STATE {
		STATE_IDLE, STATE_PREPARED, STATE_STARTED, STATE_PAUSED, STATE_COMPLETED, STATE_ERR,
	}

	STATE mState;

	PlayItemInfo mNewPlayItemInfo;

	String mMediaTitle;

	/**
	 * Start and end values parsed from a replay url; mStarttime is also the text that a url-based
	 * seek replaces.
	 */
	private int mStarttime = 0;

	private int mEndtime = 0;
	/**
	 * Total length in seconds, used when the player itself reports no duration.
	 */
	private int mTotalTime = 0;

	/**
	 * Offset in seconds of the last url-based seek, added to the player position when the player
	 * reports no duration.
	 */
	private int mDurtime = 0;

	private String mUrl = null;

	/**
	 * True while the user drags the progress bar; it stops the auto-hide counter from advancing.
	 */
	private boolean mForseek = false;
	/**
	 * Timer ticks since the last interaction; clicks, volume changes and displayControlbar reset
	 * it.
	 */
	int m_nContrlbarVisiCount = 0;
	SMAdInterstitial mInterstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes next.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// ceate and set player view. wait usege holder
		setContentView(R.layout.umeng_xp_cm_actionbar_view_item);

		// Needs the content view already set, since it looks up the control bar layout.
		initAudioController();

		// Replace with the application ID.
		SMAdManager.setApplicationId(this, "YOUR_APPLICATION_ID");
		SMAdManager.setDebugMode(false);

		int animation = 1;
		SMAdInterstitial.setAnimationType(animation);
		// The ad is requested up front so it can be shown when the user pauses; the listener
		// requests a new one after each dismissal.
		mInterstitial = new SMAdInterstitial(this, "YOUR_AD_SPACE_ID", 0);
		mInterstitial.setSMAdInterstitialListener(mSMAdInterstitialListener);
		mInterstitial.requestAd();

		m_buffer = (TextView) findViewById(R.id.ID_IMG);

		mediaPlayer = new MediaPlayer();
		m_videoView = (SurfaceView) findViewById(R.id.umeng_common_notification_controller);

		// create Surface holder and get
		m_holder = m_videoView.getHolder();
		// Playback starts from surfaceCreated, so a player built here stays idle until the surface
		// exists.
		m_holder.addCallback(this);

		// set suface type
		m_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Push-buffer surfaces were required for MediaPlayer output on older Android releases;
		// newer ones set the type automatically.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnPreparedListener(new MyPreparedListener());
		mediaPlayer.setOnCompletionListener(new MycompletionListener());
		mediaPlayer.setOnBufferingUpdateListener(new MyBufferingUpdateListener());
		mediaPlayer.setOnInfoListener(new MyInfoListener());
		mediaPlayer.setOnErrorListener(new MyErrListener());
		mediaPlayer.setOnVideoSizeChangedListener(new MyVideoSizeChangeListener());
		// Clears isSeeking and hides the view shown during a seek, so the timer refresh resumes.
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				isSeeking = false;
				findViewById(R.id.umeng_common_rich_notification_cancel)
						.setVisibility(View.GONE);
			}
		});
		// A static hook, so a phone call can pause this activity's player; onDestroy clears it
		// again.
		CallReceiver.callListener = new MyCallListener();

		// create handler
		m_handler = new MyHandler();

		initClickListener();

		m_SeekBar = (SeekBar) findViewById(R.id.umeng_xp_dev);
		m_SeekBar.setOnSeekBarChangeListener(new PlayProgressChangeListenter());

		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		m_SoundBar = (SeekBar) findViewById(R.id.umeng_xp_cancel);
		// The sound bar covers the music stream's full range and starts at its current volume.
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		m_SoundBar.setMax(mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		m_SoundBar.setProgress(volume);
		m_SoundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A volume change counts as interaction and restarts the auto-hide count.
				m_nContrlbarVisiCount = 0;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		});

		m_tViewPlaytime = (TextView) findViewById(R.id.umeng_xp_ok);

		m_layoutTopView = findViewById(R.id.umeng_common_progress_bar);

		mVideoBgImageView = (ImageView) findViewById(R.id.umeng_common_rich_notification_continue);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		int totaltime = intent.getIntExtra("totaltime", 0);

		mUrl = url; // current url
		String type = intent.getStringExtra("videotype");
		int flag = 0;
		// Live streams cannot seek, and flag 1 makes start_player disable pausing and the seek
		// bar.
		if (type != null && type.equalsIgnoreCase("live")) {
			mSeekable = false;
			flag = 1;
		}

		if (type != null && type.equalsIgnoreCase("replay")) {
			// For a url with "&starttime=1000&endtime=5000", s + 11 skips "&starttime=" to give
			// "1000", and the end value is read after "&endtime=" with as many characters as the
			// start value, giving "5000" and mTotalTime 4000.
			int s = url.indexOf("&starttime=");
			int e = url.indexOf("&endtime=");

			if (s > 0 && e > 0) {
				String starttime = url.substring(s + 11, e);
				String endtime = url.substring(e + 9,
						(e + 9) + starttime.length());

				mStarttime = Integer.parseInt(starttime);
				mEndtime = Integer.parseInt(endtime);
				mTotalTime = Integer.parseInt(endtime)
						- Integer.parseInt(starttime);
			}
		}

		// An explicit positive "totaltime" extra wins over the length derived from the replay
		// window.
		if (totaltime > 0) {
			mTotalTime = totaltime;
		}

		mNewPlayItemInfo = new PlayItemInfo(title, url, flag);

	}

	/**
	 * Must run after mAudioControlBarLayout is found, as initAudioController does.
	 */
	protected void makeAudioController() {
		mAudioControlBar = new AudioControlBar(this, mAudioControlBarLayout);
		mAudioControlBar.init();
	}

	protected void initAudioController() {
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		final int nMax = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int nVol = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		mAudioControlBarLayout = (LinearLayout) findViewById(R.id.umeng_xp_ScrollView);
		mAudioControlBarLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Treats the layout width as the radius of a circle centred on the view's
				// bottom-right corner: with width 200, a touch at (150,150) gives 50² + 50² = 5000
				// < 40000, so DOWN and UP are consumed, while touches outside the circle return
				// false and pass on.
				int radius = v.getMeasuredWidth();
				float x = radius - event.getX();
				float y = radius - event.getY();

				if (x * x + y * y < radius * radius) {
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_UP)
						return true;
				}

				return false;
			}
		});

		makeAudioController();

		// The control bar mirrors the music stream's range and level; its changes set the stream
		// volume, and its drag callbacks track mDragging.
		mAudioControlBar.setMax(nMax);
		mAudioControlBar.setProgress(nVol);
		mAudioControlBar
				.setOnSeekBarChangeListener(new AudioControlBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(AudioSeekBar v) {
						mDragging = false;
					}

					@Override
					public void onStartTrackingTouch(AudioSeekBar v) {
						mDragging = true;
					}

					@Override
					public void onProgressChanged(AudioSeekBar v, int progress) {
						mAudioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, progress, 0);
					}
				});
	}

	/**
	 * Runs on the Timer thread and only posts message 101, so all view work happens on the
	 * handler's thread, and nothing is sent while the control bar is hidden.
	 */
	public class PlayerTimerTask extends TimerTask {
		@Override
		public void run() {
			if (m_bContrlbarVisible) {
				m_handler.sendEmptyMessage(101);
			}
		}
	}

	@Override
	public void onPause() {
		// A cancelled Timer cannot be scheduled again, so onResume builds a new one each time.
		if (m_timer != null) {
			m_timer.cancel();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		m_timer = new Timer();
		// First tick after one second, then one per second; these ticks drive the auto-hide count.
		m_timer.scheduleAtFixedRate(new PlayerTimerTask(), 1000, 1000);
	}

	@Override
	public void onDestroy() {
		// Marks the state idle and the teardown flag before releasing, so late player callbacks do
		// not call finishAct.
		mState = STATE.STATE_IDLE;
		mFinishOP = true;
		// release player
		if (mediaPlayer != null)
			mediaPlayer.stop();

		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;

		// The back key and the end of playback finish without finishAct, so the proxy is let go here.
		if (mMediaProxyService != null) {
			mMediaProxyService.clear();
			mMediaProxyService.stop();
		}
		
		// Drops the static reference so calls no longer reach this activity.
		CallReceiver.callListener = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Volume keys are always consumed; only while started or paused do they show the controls
		// and move the control bar one step, kept within 0 and the stream maximum.
		int nMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mState == STATE.STATE_STARTED || mState == STATE.STATE_PAUSED) {
				displayControlbar(true);
				if (nVol > 0)
					nVol--;
				mAudioControlBar.setProgress(nVol);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mState == STATE.STATE_STARTED || mState == STATE.STATE_PAUSED) {
				displayControlbar(true);
				if (nVol < nMax)
					nVol++;
				mAudioControlBar.setProgress(nVol);
			}
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	// click callback
	public void onClick(View v) {

		m_nContrlbarVisiCount = 0;
		int id = v.getId();

		// Tapping the overlay or the video toggles the control bar, but only while a stream is
		// started or paused.
		if (id == R.id.umeng_common_progress_text
				|| id == R.id.umeng_common_notification_controller) {
			if (mState != STATE.STATE_STARTED && mState != STATE.STATE_PAUSED)
				return;

			if (m_bContrlbarVisible) {
				displayControlbar(false);
			} else {
				displayControlbar(true);
			}

		} else if (id == R.id.umeng_xp_panelHeight) {
			finishAct();
		} else if (id == R.id.umeng_xp_actionBar) {
			// Toggles mode 4 and 5 and swaps the button background to match.
			if (mScale == 4) {
				m_buttonScale.setBackgroundResource(R.drawable.btn_stop);
				scale(5);
			} else {
				m_buttonScale.setBackgroundResource(R.drawable.btn_vedio);
				scale(4);
			}
		} else if (id == R.id.umeng_xp_appname) {

			// Pausing is refused for live items and also shows the interstitial; message 100 with
			// arg2 2 shows the play icon, and arg2 1 shows the pause icon.
			if (mState == STATE.STATE_STARTED) {
				if (mPasueable) {
					mediaPlayer.pause();
					mState = STATE.STATE_PAUSED;
					m_handler.obtainMessage(100, 13, 2).sendToTarget();
					mInterstitial.show(); 
				}
			} else if (mState == STATE.STATE_PAUSED) {
				mediaPlayer.start();
				mState = STATE.STATE_STARTED;
				m_handler.obtainMessage(100, 13, 1).sendToTarget();
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rescaling is deferred one second through MSG_WHAT_SCALE, and it then reads the current
		// orientation and display size.
		m_handler.sendEmptyMessageDelayed(MSG_WHAT_SCALE, 1000);
	}

	/**
	 * Landscape maps mode 4 to type 3 (fill the screen) and mode 5 to type 2 (fit with aspect);
	 * portrait maps 4 to type 2 and 5 to type 1 (native size). A video larger than the screen
	 * always fills it.
	 */
	private void scale(int scale) {

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		int nScreenW = display.getWidth();
		int nScreenH = display.getHeight();

		// Does nothing until the video size is known, and mScale is left unchanged in that case.
		if (mImgH != 0 && mImgW != 0) {
			int type = 0;

			Configuration config = getResources().getConfiguration();

			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (scale == 4)
					type = 3;
				else
					type = 2;
			} else {
				if (scale == 4)
					type = 2;
				else
					type = 1;
			}

			ViewGroup.LayoutParams param = m_videoView.getLayoutParams();

			float fImgRatio = (float) mImgW / mImgH;

			if (type == 3 || mImgH > nScreenH || mImgW > nScreenW) {
				param.width = nScreenW;
				param.height = nScreenH;
			} else if (type == 2) {
				// Fit example: on a 1280x720 screen (ratio 1.78) a 640x480 video (1.33) gets width
				// 720 × 1.33 = 960 and height 720; on a 720x1280 screen it gets width 720 and
				// height 720 / 1.33 = 540.
				float fScreenRatio = (float) nScreenW / nScreenH;

				if (fScreenRatio >= fImgRatio) {
					param.width = (int) (nScreenH * fImgRatio);
					param.height = nScreenH;
				} else {
					param.width = nScreenW;
					param.height = (int) (nScreenW / fImgRatio);
				}
			} else if (type == 1) {
				param.width = mImgW;
				param.height = mImgH;
			}

			m_videoView.setLayoutParams(param);

			mScale = scale;
		}

	}

	private boolean mDragging = false;

	// control panel show , hide
	private synchronized void displayControlbar(boolean bVisible) {
		View panel_view;

		panel_view = findViewById(R.id.umeng_common_description);
		panel_view.setVisibility(bVisible ? View.VISIBLE : View.GONE);

		m_nContrlbarVisiCount = 0;
		m_bContrlbarVisible = bVisible;
	}

	private void initClickListener() {

		View viewLayout = findViewById(R.id.umeng_common_progress_text);
		viewLayout.setOnClickListener(SysPlayer.this);
		m_videoView.setOnClickListener(SysPlayer.this);

		Button imageButtonView = (Button) findViewById(R.id.umeng_xp_panelHeight);
		imageButtonView.setOnClickListener(SysPlayer.this);

		m_buttonScale = (Button) findViewById(R.id.umeng_xp_actionBar);
		m_buttonScale.setOnClickListener(SysPlayer.this);

		m_buttonPlay = (Button) findViewById(R.id.umeng_xp_appname);
		m_buttonPlay.setOnClickListener(SysPlayer.this);

	}

	// message handler
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Message kinds: 100 sets the play button icon, MSG_WHAT_SCALE rescales, 101 is the
			// timer refresh and 102 previews the time while dragging.
			if (msg.what == 100) {
				if (msg.arg2 == 1) {
					m_buttonPlay
							.setBackgroundResource(android.R.drawable.ic_media_pause);
				} else {
					m_buttonPlay
							.setBackgroundResource(android.R.drawable.ic_media_play);
				}
			} else if (msg.what == MSG_WHAT_SCALE) {
				scale(mScale);
			} else if (msg.what == 101) {
				if (m_bContrlbarVisible) {
					if (mState == STATE.STATE_PAUSED
							|| mState == STATE.STATE_STARTED) {
						int nCurrent = 0;
						int nDuration = 0;

						// The count advances before the check, so a started stream hides its bar
						// on the sixth tick; a paused stream keeps its controls.
						if (mForseek == false)
							m_nContrlbarVisiCount++;

						if (m_nContrlbarVisiCount > 5) // 5 sec
						{
							if (mState == STATE.STATE_STARTED)
								displayControlbar(false);
						}

						if (mediaPlayer != null) {
							nCurrent = mediaPlayer.getCurrentPosition() / 1000;
							nDuration = mediaPlayer.getDuration() / 1000;

							// With no player duration the position is offset by mDurtime: 30 s
							// played after a seek to 600 shows 630 out of mTotalTime.
							if (mSeekable && nDuration <= 0) {

								nCurrent += mDurtime;

								nDuration = mTotalTime; // second
							}

							// ui display
							if (isSeeking == false) {
								// Formats mm:ss without wrapping the minutes, so 3725 s shows
								// "62:05".
								String playertime = String.format("%1$02d:%2$02d",
										nCurrent / 60, nCurrent % 60);

								if (nDuration >= 0) {
									String totaltime = String.format("%1$02d:%2$02d",
											nDuration / 60, nDuration % 60);

									m_tViewPlaytime.setText(playertime + "/"
											+ totaltime);

									if (nDuration > 0) {
										// Progress is a percentage, so 630 of 4000 s gives 15.75,
										// truncated to 15.
										m_SeekBar.setProgress((int) (nCurrent * 100.0f / nDuration));
									}
								}

							}
						}
					}
				}
			} else if (msg.what == 102) {
				// Maps the bar's percent to seconds without touching the player: progress 25 of
				// 4000 s gives 1000, shown as "16:40/66:40".
				int progress = msg.arg1;
				int nCurrent = 0;
				int nDuration = 0;

				nDuration = mediaPlayer.getDuration() / 1000;

				if (mSeekable && nDuration <= 0) {
					nDuration = mTotalTime; // second
				}

				nCurrent = (nDuration * progress) / 100;

				String playertime = String.format("%1$02d:%2$02d", nCurrent / 60,
						nCurrent % 60);
				String totaltime = String.format("%1$02d:%2$02d", nDuration / 60,
						nDuration % 60);

				m_tViewPlaytime.setText(playertime + "/" + totaltime);

			}
		}
	}

	/**
	 * retCode stays 0, so the result is RESULT_OK unless mState is STATE_ERR, which falls to the
	 * last branch and returns RET_CONN_FAIL.
	 */
	private void finishAct() {
		if (mFinishOP == true)
			return;

		mFinishOP = true;

		int retCode = 0;

		if (mediaPlayer != null)
			mediaPlayer.stop();

		// release the media player in any  case
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;

		if (mMediaProxyService != null) {
			mMediaProxyService.clear();
			mMediaProxyService.stop();
		}

		if (retCode == 0 && mState != STATE.STATE_ERR)
			setResult(RESULT_OK);
		else if (retCode == RET_CONN_FAIL)
			setResult(RET_CONN_FAIL);
		else if (retCode == RET_RECV_FAIL)
			setResult(RET_RECV_FAIL);
		else
			setResult(RET_CONN_FAIL);

		finish();
	}

	private class PlayProgressChangeListenter implements
			SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for user drags and for the timer's setProgress calls alike; both only refresh
			// the preview text, and only while the bar is shown.
			if (m_bContrlbarVisible)
				m_handler.obtainMessage(102, progress, 0).sendToTarget();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			if (mForseek == false)
				mForseek = true;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mForseek == true)
				mForseek = false;

			if (mSeekable) {
				if (mState == STATE.STATE_STARTED
						|| mState == STATE.STATE_PAUSED) {
					// Milliseconds from percent: a 200000 ms duration at progress 50 gives 100000.
					int dur = mediaPlayer.getDuration();
					int cur = (mediaPlayer.getDuration() * seekBar.getProgress()) / 100;

					// Replay example: with mStarttime 1000, mTotalTime 4000 and progress 50, cur
					// is 2000, the url's "1000" becomes "3000", and mDurtime 2000 keeps the shown
					// time continuous. The restart is posted so it runs after this listener
					// returns.
					if (dur <= 0 && mEndtime > 0) {
						cur = (mTotalTime * seekBar.getProgress()) / 100; // seek time

						mDurtime = cur;
						final int st = mStarttime + cur;

						String url = mUrl.replace(
								new Integer(mStarttime).toString(),
								new Integer(st).toString());
						

						mNewPlayItemInfo.mUrl = url;

						m_handler.post(new Runnable() {
							public void run() {
								start_player();
							}
						});
					} else {
						// When only a total time is known, cur is scaled from mTotalTime (seconds)
						// and turned into the milliseconds that seekTo takes.
						if (dur <= 0 && mEndtime == 0)
							cur = (mTotalTime * seekBar.getProgress()) / 100 * 1000;

						// The shown view and isSeeking stay until onSeekComplete or a buffering
						// update clears them.
						findViewById(
								R.id.umeng_common_rich_notification_cancel)
								.setVisibility(View.VISIBLE);

						isSeeking = true;

						mediaPlayer.seekTo(cur);
					}
				}

			}
		}
	}

	/**
	 * proxy
	 */
	MediaProxyService mMediaProxyService;
	String mCurrentSessionId;

	/**
	 * Sets the proxy listeners first, then either registers a session at once if the proxy is
	 * already running or starts the proxy and does the same in onStarted. The local url from the
	 * session replaces mNewPlayItemInfo.mUrl, while registration always uses the original mUrl.
	 */
	private void start_proxy() {

		mMediaProxyService = MediaProxyService.instance();

		mMediaProxyService.setOnErrorListener(new OnErrorListener() {

			public void onError(String sessionId, String url, int errorCode,
					String msg) {
				Log.e(TAG,
						String.format("sessionId[%s]\r\nurl[%s]\r\nerrorCode[%d]\r\nmsg[%s]",
								sessionId, url, errorCode, msg));
			}
		});

		mMediaProxyService
				.setOnMediaProxyServiceListener(new OnMediaProxyServiceListener() {

					public void onStopped() {
					}

					public void onStarted() {

						// Registration and start_player are moved onto the UI thread because
						// start_player changes m_SeekBar.
						SysPlayer.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// register session
								Map<String, String> mapHeaders = new HashMap<String, String>();
								mapHeaders.put("CDNtoken",
										CipherHelper.generateCDNToken());
								mCurrentSessionId = mMediaProxyService
										.registerLiveSession(mUrl, mapHeaders,
												SysPlayer.this);

								String url = mMediaProxyService
										.createLocalPlayurl(mCurrentSessionId);

								mNewPlayItemInfo.mUrl = url;

								Log.e(TAG, "proxy listener " + url);

								start_player();
							}

						});
					}

					public void onError() {
					}
				});

		if (mMediaProxyService.isRunning()) {

			Map<String, String> mapHeaders = new HashMap<String, String>();
			mapHeaders.put("CDNtoken", CipherHelper.generateCDNToken());
			mCurrentSessionId = mMediaProxyService.registerLiveSession(mUrl,
					mapHeaders, this);

			String url = mMediaProxyService.createLocalPlayurl(mCurrentSessionId);

			mNewPlayItemInfo.mUrl = url;

			Log.e(TAG, "proxy start " + url);

			start_player();
		} else {
			mMediaProxyService.start();
		}

	}

	@TargetApi(14)
	protected void start_player() {
		// reset returns the player to idle so a new data source can be set; start_player is called
		// again for url-based seeks and for each new surface.
		mediaPlayer.reset();
		mediaPlayer.setDisplay(m_holder);

		try {
			if (mNewPlayItemInfo != null) {
				// Flag 1 marks a live item, so pausing and the seek bar are disabled.
				if (mNewPlayItemInfo.getFlag() == 1) {
					mPasueable = false;
					m_SeekBar.setEnabled(false);
				} else {
					mPasueable = true;
					m_SeekBar.setEnabled(true);
				}

				Uri firstItem = Uri.parse(mNewPlayItemInfo.getUrl());

				mediaPlayer.setDataSource(this, firstItem);
				// Playback begins in MyPreparedListener once preparation finishes.
				mediaPlayer.prepareAsync();
			}

		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			e.printStackTrace();
			// Setup failures take the normal error path, which marks STATE_ERR and finishes with
			// RET_CONN_FAIL.
			new MyErrListener().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		created = true;

		// A surface made again after the user left resumes from where playback had got to.
		if (mState == STATE.STATE_STARTED || mState == STATE.STATE_PAUSED)
			mPrevPlayPos = mediaPlayer.getCurrentPosition();

		// Urls containing ".mp4" play directly; every other url is first passed through the local
		// proxy.
		if (mNewPlayItemInfo.mUrl != null) {
			if (mNewPlayItemInfo.mUrl.contains(".mp4")) {
				start_player();
			} else {
				start_proxy();
			}

		}

	}

	/**
	 * Only clears the flag; the player keeps its state until a new surface restarts it.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		created = false;
	}

	/**
	 * Hides the view shown before playback, records the video size and sizes the surface buffers
	 * to match.
	 */
	private class MyPreparedListener implements MediaPlayer.OnPreparedListener {
		public synchronized void onPrepared(MediaPlayer mp) {
			findViewById(R.id.umeng_common_title).setVisibility(View.GONE);

			mState = STATE.STATE_PREPARED;

			mImgW = mediaPlayer.getVideoWidth();
			mImgH = mediaPlayer.getVideoHeight();

			// Set UI
			if (mImgW != 0 && mImgH != 0 && m_videoView != null) {
				m_videoView.getHolder().setFixedSize(mImgW, mImgH);
			}

			// mPrevPlayPos is in milliseconds, only used for seekable streams, and used once.
			if (mPrevPlayPos > 0 && mSeekable) {
				mediaPlayer.seekTo(mPrevPlayPos);
			}
			mPrevPlayPos = 0;

			mediaPlayer.start();

			mState = STATE.STATE_STARTED;

			m_handler.obtainMessage(100, 13, 1).sendToTarget();

			// Read after start, since the bar is disabled only when neither the player nor
			// mTotalTime gives a length.
			int tot = mediaPlayer.getDuration();
			// A stream with no known duration, from the player or the replay window or "totaltime",
			// cannot be seeked from the bar.
			if (tot <= 0 && mTotalTime <= 0)
				m_SeekBar.setEnabled(false);
		}
	}

	/**
	 * Ending playback finishes the activity directly; onDestroy then releases the player and
	 * proxy.
	 */
	private class MycompletionListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mp) {
			finish();
		}
	}

	/**
	 * Any buffering progress hides the view that was shown during a seek.
	 */
	private class MyBufferingUpdateListener implements
			android.media.MediaPlayer.OnBufferingUpdateListener {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			findViewById(R.id.umeng_common_rich_notification_cancel).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Returns false, leaving every info event unhandled; MEDIA_INFO_NOT_SEEKABLE clears mSeekable,
	 * which disables seeking from the bar and the mTotalTime fallback.
	 */
	private class MyInfoListener implements
			android.media.MediaPlayer.OnInfoListener {

		public boolean onInfo(MediaPlayer mp, int what, int extra) {

			System.out.println("can not seek");

			if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE)
				mSeekable = false;
			return false;
		}
	}
	
	/**
	 * Pauses only a started stream and sets the play icon, like the pause button but without
	 * showing an ad.
	 */
	private class MyCallListener implements CallListener{

		public void onReceive(Context context, Intent intent) {
			if (mState == STATE.STATE_STARTED) {
					
					mediaPlayer.pause();
					mState = STATE.STATE_PAUSED;
					m_handler.obtainMessage(100, 13, 2).sendToTarget();
			}
		}
		
	}

	/**
	 * Sets STATE_ERR before finishAct so the result becomes RET_CONN_FAIL; returning false lets
	 * MediaPlayer go on to call its completion listener.
	 */
	private class MyErrListener implements
			android.media.MediaPlayer.OnErrorListener {
		public boolean onError(MediaPlayer mp, int what, int extra) {

			if (!mFinishOP) {

				StringBuilder strBuilder = new StringBuilder("\u95c1\u572d\u864e\u9358\u4ecb\u5f2c\u6e1a\ufffd\u7904\u6fde\u5dee\u4e9d\u93c5\ufffd");

			}

			mState = STATE.STATE_ERR;

			if (!mFinishOP) {
				finishAct();
			}

			return false;
		}
	}
	
	/**
	 * Prints to standard output under a fixed prefix.
	 */
	public static void logListenerEvent(String info)
	{
		System.out.println("--> listener -> "+info );
	}
	
/**
 * Each callback is logged; on dismissal the next ad is requested and a paused stream resumes,
 * undoing the pause that showed the ad.
 */
SMAdInterstitialListener mSMAdInterstitialListener = new SMAdInterstitialListener() {

		@Override
		public void onAttachedToScreen(SMAdInterstitial ad) {
			logListenerEvent("SMAdInterstitialListener onAttachedToScreen");
		}

		@Override
		public void onDetachedFromScreen(SMAdInterstitial ad) {
			logListenerEvent("SMAdInterstitialListener onDetachedFromScreen");
			mInterstitial.requestAd();
			if (mState == STATE.STATE_PAUSED) {
				mediaPlayer.start();
				mState = STATE.STATE_STARTED;
				m_handler.obtainMessage(100, 13, 1).sendToTarget();
			}
		}

		@Override
		public void onLeaveApplication(SMAdInterstitial ad) {
			logListenerEvent("SMAdInterstitialListener onLeaveApplication");
		}

		@Override
		public void onReceiveAd(SMAdInterstitial ad) {
			logListenerEvent("SMAdInterstitialListener onReceiveAd");
		}
		
	
		@Override
		public void onFailedToReceiveAd(SMAdInterstitial ad, SMRequestEventCode errorCode) {
			logListenerEvent("SMAdInterstitialListener onFailedToReceiveAd");
		}

		@Override
		public void onClickAd() {
			logListenerEvent("SMAdInterstitialListener onClickAd");
		}
	};

	/**
	 * Stores the new size and, once both sides are positive, hides the background image and the
	 * seek view; scale() stays a no-op while either side is 0.
	 */
	private class MyVideoSizeChangeListener implements
			MediaPlayer.OnVideoSizeChangedListener {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mImgH = height;
			mImgW = width;
			if (mImgH > 0 && mImgW > 0) {
					mVideoBgImageView.setVisibility(View.GONE);
					findViewById(R.id.umeng_common_rich_notification_cancel).setVisibility(
							View.GONE);
			}

			scale(mScale);

		}
	}

	/**
	 * Layout hosting the volume control bar; it is found in initAudioController before the bar is
	 * built.
	 */
	protected LinearLayout mAudioControlBarLayout;
	protected AudioControlBar mAudioControlBar;

}
