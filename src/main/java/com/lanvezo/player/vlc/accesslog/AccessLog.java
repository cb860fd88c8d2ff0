/*
 * Holds one playback access-log record: a video code and collection start time identify it, a
 * header text rendered from a GlobalInfo, and appended per-segment text. toString joins the
 * header, a fixed column-name line and the segment text.
 */
package com.lanvezo.player.vlc.accesslog;

public class AccessLog {
	
	private String mVideoCode;
	private long mStartCollectTime;
	private GlobalInfo mGlobalInfo;
	private String mStrGlobalInfo = "";
	private String mSegmentsInfo = "";
	
	public String getVideoCode() {
		return mVideoCode;
	}
	public void setVideoCode(String videoCode){
		mVideoCode = videoCode;
	}
	public long getStartCollectTime(){
		return mStartCollectTime;
	}
	public void setStartCollectTime(long startCollectTime){
		mStartCollectTime = startCollectTime;
	}
	
	public GlobalInfo getGlobalInfo(){
		return mGlobalInfo;
	}
	/**
	 * The header text is rendered at the moment of this call, so later counter changes on the same
	 * GlobalInfo show up only after it is set again.
	 */
	public void setGlobalInfo(GlobalInfo globalInfo){
		mGlobalInfo = globalInfo;
		if(mGlobalInfo == null){
			mStrGlobalInfo = "";
		}else{
			mStrGlobalInfo = mGlobalInfo.toString();
		}
	}
	public String getStrGlobalInfo(){
		return mStrGlobalInfo;
	}
	public void setStrGlobalInfo(String strGlobalInfo){
		mStrGlobalInfo = strGlobalInfo;
	}
	public String getSegmentsInfo(){
		return mSegmentsInfo;
	}
	public void setSegmentsInfo(String segmentsInfo){
		mSegmentsInfo = segmentsInfo;
	}
	/**
	 * Appends with no separator, so each segmentInfo must carry its own line ending; a null
	 * current value is replaced rather than becoming the text "null".
	 */
	public void addSegmentInfo(String segmentInfo){
		if(mSegmentsInfo == null){
			mSegmentsInfo = segmentInfo;
		}else{
			mSegmentsInfo = mSegmentsInfo + segmentInfo;
		}
	}
	
	public String toString(){
		return mStrGlobalInfo 
				+ "\n" + "date time uri c-download-time c-duration-downloaded bytes sc-indicated-bitrate c-buffer-count c-frames-dropped"
				+ "\n" + mSegmentsInfo;
	}
	
}
