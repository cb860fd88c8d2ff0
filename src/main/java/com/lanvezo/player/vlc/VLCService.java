/*
 * Process-wide registry holding one VLCPreparation per play URL, keyed by the URL's MD5. Every
 * method is synchronized on the single instance.
 */
package com.lanvezo.player.vlc;

import android.content.Context;

import com.lanvezo.player.vlc.tools.CipherHelper;
import com.lanvezo.aplayer.net.ExternalStorageHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VLCService {

	private VLCService() {}
	
	private static final VLCService service = new VLCService();
	
	public static VLCService instance() {
		
		return service;
	}
	
	
	private final Map<String, VLCPreparation> map = new HashMap<String, VLCPreparation>();
	
	
	/**
	 * The context of the first caller is kept; later calls with another context get the existing
	 * object.
	 */
	public synchronized VLCPreparation getVLCPreparation(Context context, String playurl) {

		String key = CipherHelper.encryptMD5(playurl);
		
		if(!map.containsKey(key)) {
			VLCPreparation preparation = new VLCPreparation(context, playurl);
			map.put(key, preparation);
		}
		
		return map.get(key);
	}
	
	public synchronized boolean contain(String playurl) {
		String key = CipherHelper.encryptMD5(playurl);
		return map.containsKey(key);
	}
	
	/**
	 * Removal also deletes that preparation's cached files.
	 */
	public synchronized void remove(String playurl) {
		String key = CipherHelper.encryptMD5(playurl);
		if(map.containsKey(key)) {
			VLCPreparation preparation = map.remove(key);
			preparation.delete();
		}
	}
	
	/**
	 * Entries are dropped without being closed. The whole external "Cache" folder is then wiped;
	 * getExternalFilesDir can return null when storage is unavailable, hence the check.
	 */
	public synchronized void clear(Context context) {
		map.clear();
		File file = context.getExternalFilesDir("Cache");
		if (file != null && file.exists()) {
			ExternalStorageHelper.deleteRecursive(file);
		}
	}
	
}
