/*
 * Collects session-level playback facts and user-action counters, then renders them as
 * '#'-prefixed header lines for an AccessLog. Setters store caller-supplied values, while pause
 * and seek increment their counters only for user-initiated actions. toString stamps the current
 * device brand, model and time on every call.
 */
package com.lanvezo.player.vlc.accesslog;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GlobalInfo {
	
	private String mServerIp;
	private int mServerIpChange;
	private String mSessionId;
	private String mBaseUrl;
	private String mPlaybackType;
	
	/**
	 * The pause and seek counters have no setter or reset, so each playback session needs a new
	 * instance to start them from zero.
	 */
	private int mUserPauseTimes = 0;
	private int mUserSeekTimes = 0;
	private int mBufferExhaustedTimes = 0;
	private int mBufferEmptyElapse = 0;
	
	public void setServerIp(String serverIp){
		this.mServerIp = serverIp;
	}
	public void setServerIpChange(int serverIpChange){
		this.mServerIpChange = serverIpChange;
	}
	public void setSessionId(String sessionId){
		this.mSessionId = sessionId;
	}
	public void setBaseUrl(String baseUrl){
		this.mBaseUrl = baseUrl;
	}
	public void setPlaybackType(String playbackType){
		this.mPlaybackType = playbackType;
	}
	public void setBufferExhaustedTimes(int bufferExhaustedTimes){
		this.mBufferExhaustedTimes = bufferExhaustedTimes;
	}
	public void setBufferEmptyElapse(int bufferEmptyElapse){
		this.mBufferEmptyElapse = bufferEmptyElapse;
	}
	
	public void pause(boolean bFromUser){
		if(bFromUser){
			this.mUserPauseTimes ++;
		}
	}
	public void seek(boolean bFromUser){
		if(bFromUser){
			this.mUserSeekTimes ++;
		}
	}
	
	/**
	 * Unset string fields print as "null", and the #Date line records the time of this call rather
	 * than the session start.
	 */
	public String toString(){
		return "#Software:Android VLC(" + Build.BRAND + " " + Build.MODEL + ")" 
				+ "\n#Date:" + stringForTime(System.currentTimeMillis())
				+ "\n#s-ip:" + this.mServerIp
				+ "\n#s-ip-changes:" + this.mServerIpChange
				+ "\n#cs-guid:" + this.mSessionId
				+ "\n#uri:" + this.mBaseUrl
				+ "\n#s-playback-type:" + this.mPlaybackType
				+ "\n#c-pause-count:" + this.mUserPauseTimes
				+ "\n#c-seek-count:" + this.mUserSeekTimes
				+ "\n#c-buffer-drain-count:" + this.mBufferExhaustedTimes
				+ "\n#c-buffer-drain-time:" + this.mBufferEmptyElapse
				+ "\n";
	}
	
	private static String stringForTime( long timeMs ) {
	    // A new formatter is built per call, so no SimpleDateFormat instance is shared between
	    // threads; the Z pattern appends a zone offset such as +0800.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSSZ",Locale.CHINA);
	    Date date = new Date(timeMs);
	    return formatter.format(date);
	}
	
}
