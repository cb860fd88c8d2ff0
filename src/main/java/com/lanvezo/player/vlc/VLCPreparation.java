/*
 * prepare resolves redirects and builds the LiveSession only on its first successful pass, then
 * resets and reconnects on each later call. A non-empty path from connect latches the finished
 * flag, after which prepare returns the cached path and close has no effect. close can be called
 * from another thread while prepare runs; the closed flag is read at two points so a pending
 * prepare stops early.
 */
package com.lanvezo.player.vlc;

import android.content.Context;
import android.text.TextUtils;

import com.lanvezo.player.vlc.httplive.HttpLiveException;
import com.lanvezo.player.vlc.httplive.LiveSession;
import com.lanvezo.player.vlc.httplive.LowExternalStorageException;
import com.lanvezo.player.vlc.tools.CipherHelper;
import com.lanvezo.aplayer.net.ExternalStorageHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Prepares one play URL for playback by downloading it through a LiveSession into a cache
 * directory keyed by the MD5 of the URL reached after redirects.
 */
public class VLCPreparation {

	private Context mContext;
	private LiveSession mSession;
	private String mFilepath;
	private String mPlayurl;
	
	/**
	 * Once set, this flag is never cleared.
	 */
	private boolean mIsFinish = false;
	/**
	 * Once set, it makes every later prepare return mFilepath without touching the network.
	 */
	private boolean mIsClosed = false;
	
	public VLCPreparation(Context context, String playurl) {
		mContext = context;
		mPlayurl = playurl;
	}
	
	 public synchronized String prepare() {
		 return prepare(0);
	 }
	 
	 public synchronized String prepare(int prepareTS){
		 
		 // After a close, this returns null if no path was ever obtained.
		 if(mIsClosed || mIsFinish) return mFilepath;
		 
		  if(mSession == null) {
			  
			  String redirecteUrl = getRedirectedUrl(mPlayurl);
			  // The closed flag is checked again because the redirect lookup can block long enough
			  // for close to run meanwhile.
			  if(TextUtils.isEmpty(redirecteUrl) || mIsClosed) return null;
			  
			  // prepareTS goes straight to the session; the no-argument prepare passes 0.
			  mSession = new LiveSession(mContext, redirecteUrl, prepareTS);
		  }
		  
		  // The reset runs before every connect, so a retry after a failed call reuses the same
		  // session object.
		  mSession.reset();
		  
		  try {
			  mFilepath = mSession.connect();
			  
			  if(!TextUtils.isEmpty(mFilepath)) {
				  mIsFinish = true;
			  }
			  
		  } catch (HttpLiveException e) {
			  // When connect throws, the assignment above is skipped and mFilepath keeps its
			  // previous value, which is null on a first failure.
			  e.printStackTrace();
			  
		  } catch (LowExternalStorageException e) {
			  e.printStackTrace();
		  }
		 
		  return mFilepath;
	 }
	
	
	 /**
	  * Not synchronized, so it can run while prepare holds the lock.
	  */
	 public void close(){
		 if(!mIsFinish) {
			 mIsClosed = true;
			 if(mSession != null) mSession.close();
			 delete();
		 }
	 }
	
	
	public void delete() {
		// The entry is removed first. VLCService.remove then calls delete again, but that nested
		// call finds no entry, so the calls stop there.
		VLCService.instance().remove(mPlayurl);
		// The session's folder is named after the address reached after redirects.
		File file = mSession != null ? mSession.getBaseDirectory()
				: ExternalStorageHelper.getCacheDir(mContext, CipherHelper.encryptMD5(mPlayurl));
		// Before any session exists, the folder name is built from the unresolved play URL
		// instead.
		ExternalStorageHelper.deleteRecursive(file);
	}
	
	public boolean isFinish(){
		return mIsFinish;
	}
	
    // Opens the URL and returns the final URL after any redirects, or null on failure.
    private static String getRedirectedUrl(String playUrl) {

        URL url;
        String urlString_return = null;
        try {
            url = new URL(playUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reading the response code forces the request. Because HttpURLConnection follows
            // redirects by default, getURL then returns the final address.
            conn.getResponseCode();

            URL urlReDirect = conn.getURL();

            urlString_return = urlReDirect.toString();
            conn.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        } 
        
        return urlString_return;
    }

	
	
}
