package com.lanvezo.player.vlc.httplive;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.player.vlc.tools.CipherHelper;
import com.lanvezo.aplayer.net.ExternalStorageHelper;
import com.lanvezo.aplayer.net.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveSession {
    
    private static final int MAX_NUM_RETRIES = 3;
    
    private static final String TAG = "LiveSession"; 
    
    private static final String URI_PREFIX_FILE = "file://";
    private static final String META_CIPHER_KEY = "cipher-uri";
    private static final String META_DISCONTINUITY = "discontinuity";
    
    /**
     * Checked between connect steps, before every file write and in the download retry loop; close
     * sets it and reset clears it.
     */
    private boolean mIsClosed = false;
    
    private String mUrl;
    private File mBaseDirectory;
    private int mPreloadTSNum;
    private File mTSDirectory;
    private File mkeyDirectory;
    /**
     * Keys already fetched, keyed by the MD5 of the key URI, so a key shared by many segments is
     * downloaded once.
     */
    private Map<String, byte[]> mAESKeyMap = new HashMap<String, byte[]>();
    /**
     * Non-null when the top playlist is a variant, or after connect wraps a single playlist that
     * has discontinuities; null means a single playlist.
     */
    private M3UParser mVanriantPlaylist;
    
    private TSDownloader mTSDownloader;
    
    /**
     * The cache directory name is the MD5 of the URL, so the same URL reuses the same key, ts and
     * playlist locations.
     */
    public LiveSession(Context ctx, String url) {
    	mUrl = url;
    	mBaseDirectory = ExternalStorageHelper.getCacheDir(ctx, CipherHelper.encryptMD5(url));
    	mkeyDirectory = ExternalStorageHelper.ensureDirectory(mBaseDirectory, "key");
    	mTSDirectory = ExternalStorageHelper.ensureDirectory(mBaseDirectory, "ts");
    	mPreloadTSNum = 0;
    }
    
    public LiveSession(Context ctx, String url, int preloadTsNum) {
    	this(ctx, url);
    	mPreloadTSNum = preloadTsNum;
    }
    
    /**
     * Returns null if the URL is empty or close was called part-way; throws if the top playlist is
     * missing or empty, or if a sub-playlist or key cannot be fetched.
     */
    public String connect() throws HttpLiveException, LowExternalStorageException {
    	if (TextUtils.isEmpty(mUrl)) {
    		return null;
    	}
    	
    	M3UParser playlist = fetchPlaylist(mUrl);
    	if (playlist == null || playlist.size() <= 0) {
    		throw new HttpLiveException();
    	}
    	if (playlist.isVariantPlaylist()) {
    		mVanriantPlaylist = playlist;
    	}
    	
    	List<Integer> discontinuityList = null;
    	
    	// A single playlist runs the loop once, using the playlist already fetched; a variant runs
    	// once per entry.
    	int M3UsNum = mVanriantPlaylist == null ? 1 : mVanriantPlaylist.size();
    	for (int i = 0; i < M3UsNum; i++) {
    		if (mIsClosed) {
    			return null;
    		}
    		
    		if (mVanriantPlaylist != null) {		
    			playlist = fetchSubPlaylist(i);
    		}
    		cacheKeys(playlist);
    		
    		if (mIsClosed) {
    			return null;
    		}
    		
    		// Discontinuity detection and preloading use only the first sub-playlist.
    		if (i == 0) {
    			discontinuityList = findDiscontinuity(playlist);
    			if (mPreloadTSNum > 0) {
    				preloadTS(playlist, mPreloadTSNum);
    			}
    		}
    		
    		File playlistFile = new File(mBaseDirectory, "sub_" + (i + 1) + ".m3u8");
    		saveSubM3U8(playlist, playlistFile); 		
    		
    		// Example: a single playlist with no markers returns its sub_1.m3u8 directly; with
    		// markers at 0 and 9 it is wrapped, so main_1 and main_2 are written below.
    		if (mVanriantPlaylist == null) {
    			if (discontinuityList.size() == 0) {
    				return URI_PREFIX_FILE + playlistFile.getPath();
    			}
    			// wrap the single playlist in a variant playlist so it can be split at discontinuities
    			mVanriantPlaylist = new M3UParser(mUrl, 577536);
    		}
    		
    		// On the wrapping path, the newly built parser must already have an item at index 0,
    		// or HttpLiveException is thrown.
    		M3UParser.Item item = mVanriantPlaylist.itemAt(i);
    		if (item == null) {
    			throw new HttpLiveException();
    		}
    		// Pointing the variant entry at the local sub file makes the main playlists written
    		// below refer only to cached files.
    		item.mURI = URI_PREFIX_FILE + playlistFile.getPath();
    	}
    	
    	List<String> playlistFiles = new ArrayList<String>();
    	int count = discontinuityList == null ? 0 : discontinuityList.size();
    	// Each section start gets its own main_N.m3u8, and index.m3u lists them in order, e.g.
    	// [0,5,9] yields main_1 to main_3.
    	if (count > 0) {
    		for (int i = 0; i < count; i++) {
    			int discontinuityIndex = discontinuityList.get(i);
        		File playlistFile = new File(mBaseDirectory, "main_" + (i + 1) + ".m3u8");
        		saveMainM3U8(mVanriantPlaylist, discontinuityIndex, playlistFile);
        		playlistFiles.add(URI_PREFIX_FILE + playlistFile.getPath());
    		}
        	
    		File playlistFile = new File(mBaseDirectory, "index.m3u");
        	saveM3UPlaylist(playlistFiles, playlistFile);
        	
        	return URI_PREFIX_FILE + playlistFile.getPath();
    	}
    	
    	File m3u8 = new File(mBaseDirectory, "index.m3u8");
    	saveMainM3U8(mVanriantPlaylist, m3u8);
    	
    	return URI_PREFIX_FILE + m3u8.getPath();
    }
    
    public File getBaseDirectory() {
    	return mBaseDirectory;
    }
    
    /**
     * Shares the monitor with the downloader setup in preloadTS, so the downloader closed here is
     * the one preloadTS took.
     */
    public void close() {
    	synchronized (this) {
			if (mTSDownloader != null) {
				mTSDownloader.close();
				mTSDownloader = null;
			}
			mIsClosed = true;
		}
    }
    
    /**
     * Cached files on disk stay; because the map is emptied, keys are downloaded again on the next
     * connect.
     */
    public void reset() {
    	mIsClosed = false;
    	mAESKeyMap.clear();
    }
    
    /**
     * Makes up to three attempts while requestText returns null; returns null when all attempts
     * fail or the text fails initCheck.
     */
    private M3UParser fetchPlaylist(final String url) {
    	String data = null;
    	int numRetries = 0;
    	
    	while (data == null && numRetries < MAX_NUM_RETRIES) {
    		data = HttpManager.requestText(url, "GET", null, null);
    		numRetries++;
    	}
    	
    	M3UParser parser = null;
    	if (data != null) {
    		parser = new M3UParser(url, data);
    		if (!parser.initCheck()) {
    			parser = null;
    		}
    	}
    	return parser;
    }
    
    private M3UParser fetchSubPlaylist(int index) throws HttpLiveException {
    	M3UParser.Item item = mVanriantPlaylist.itemAt(index);
    	String uri = item.mURI;
    	
    	M3UParser playlist = fetchPlaylist(uri);
    	if (playlist == null) {
    		Log.d(TAG, String.format("failed to load playlist at url '%s'", uri));
    		throw new HttpLiveException();
    	}
    	
    	return playlist;
    }
    
    private void saveM3UPlaylist(List<String> paths, File playlistFile) throws HttpLiveException, LowExternalStorageException {
    	String data = M3UCreator.createM3U(paths);
    	Log.i(TAG, "[saveM3UPlaylist]\n" + data);
    	byte[] bytes = data.getBytes();
    	writeToFile(playlistFile, bytes);
    }
    
    private void saveMainM3U8(M3UParser playlist, File playlistFile) throws HttpLiveException, LowExternalStorageException {
    	String data = M3UCreator.createVariantM3U8(playlist);
    	Log.i(TAG, "[saveMainM3U8]\n" + data);
    	byte[] bytes = data.getBytes();
    	writeToFile(playlistFile, bytes);
    }
    
    private void saveMainM3U8(M3UParser playlist, int discontinuityIndex, File playlistFile) throws HttpLiveException, LowExternalStorageException {
    	String data = M3UCreator.createVariantM3U8(playlist, discontinuityIndex + 1);
    	Log.i(TAG, "[saveMainM3U8]\n" + data);
    	byte[] bytes = data.getBytes();
    	writeToFile(playlistFile, bytes);
    }
    
    private void saveSubM3U8(M3UParser playlist, File playlistFile) throws HttpLiveException, LowExternalStorageException {
    	String data = M3UCreator.createSubM3U8(playlist, URI_PREFIX_FILE + playlistFile.getPath());
    	Log.i(TAG, "[saveSubM3U8]\n" + data);
    	byte[] bytes = data.getBytes();
    	writeToFile(playlistFile, bytes);
    }
    
    /**
     * Rewrites each item's cipher-uri meta in place to the local key file, so the saved playlists
     * point at the cached copy; a fetched key must be exactly 16 bytes, the size of an AES-128
     * key.
     */
    private void cacheKeys(M3UParser playlist) throws HttpLiveException, LowExternalStorageException {
    	int count = playlist.size();
		for (int i = 0; i < count; i++) {
			M3UParser.Item item = playlist.itemAt(i);
			
			Bundle metaBundle = item.mMeta;
			String cipher = null;
			
			if (metaBundle != null && metaBundle.containsKey(META_CIPHER_KEY)) {
				cipher = metaBundle.getString(META_CIPHER_KEY);
			}
			if (!TextUtils.isEmpty(cipher)) {
				File keyFile = new File(mkeyDirectory, CipherHelper.encryptMD5(cipher));
				
				// The meta is rewritten even when the key is already in the map, because each
				// sub-playlist has its own items.
				if (!mAESKeyMap.containsKey(CipherHelper.encryptMD5(cipher))) {
					byte[] keyBytes = HttpManager.requestBytes(cipher, "GET", null);
					if (keyBytes == null || keyBytes.length != 16) {
						Log.i(TAG, String.format("failed to fetch cipher key from '%s'.", cipher));
						throw new HttpLiveException();
					}
					writeToFile(keyFile, keyBytes);
					
					mAESKeyMap.put(CipherHelper.encryptMD5(cipher), keyBytes);
				}
				
				metaBundle.putString(META_CIPHER_KEY, URI_PREFIX_FILE + keyFile.getPath());
			}
		}
    }
    
    /**
     * Downloads the first min(size, num) segments one at a time through tmp.ts, renames each to
     * ts/N.ts and points the item at it, e.g. num 3 on a 10-item playlist fills 1.ts to 3.ts.
     */
    private void preloadTS(M3UParser playlist, int num) throws HttpLiveException, LowExternalStorageException {
    	File tmpFile = new File(mBaseDirectory, "tmp.ts");
    	
    	// close() may drop the field at any time, so the downloader is used through a local copy.
    	TSDownloader downloader;
    	synchronized (this) {
			if(mTSDownloader == null) {
				mTSDownloader = new TSDownloader();
			}
			downloader = mTSDownloader;
		}
    	
    	int count = Math.min(playlist.size(), num);
    	for (int i = 0; i < count; i++) {
    		M3UParser.Item item = playlist.itemAt(i);
			String uri = item.mURI;
			Bundle metaBundle = item.mMeta;
			
			if (metaBundle == null) {
    			throw new HttpLiveException();
    		}
			
    		long rangeOffset = metaBundle.getLong("range-offset", 0);
    		long rangeLength = metaBundle.getLong("range-length", -1);
    		
    		int numRetries = 0;
    		// Allows up to four attempts per segment, the first try plus three retries, because
    		// numRetries must exceed MAX_NUM_RETRIES before throwing; if closed, the loop exits
    		// and the tmp.ts check below decides the outcome.
    		while (!mIsClosed) {
    			try {
					downloader.download(uri, tmpFile, rangeOffset, rangeLength);
					break;
				} catch (HttpLiveException e) {
					e.printStackTrace();
    				numRetries++;
    				if (numRetries > MAX_NUM_RETRIES) {
    					throw new HttpLiveException();
    				}
				}
    		}
    		
    		// The range meta is dropped because the local file holds only the requested byte
    		// range.
    		metaBundle.remove("range-offset");
    		metaBundle.remove("range-length");

    		// An existing N.ts is removed first, because File.renameTo can fail when the target
    		// already exists.
    		File tsFile = new File(mTSDirectory, ""+(i + 1) + ".ts");
    		if (tsFile.exists() && tsFile.isFile()) {
    			tsFile.delete();
    		}
    		
    		if (!tmpFile.exists() || !tmpFile.isFile()) {
    			throw new HttpLiveException();
    		}
    		
    		tmpFile.renameTo(tsFile);
    		tmpFile.delete();
    		
    		item.mURI = URI_PREFIX_FILE + tsFile.getPath();
    	}
    }
    
    /**
     * Returns the start index of each section. Index 0 is added once before the first
     * discontinuity, e.g. markers at 5 and 9 give [0,5,9] and markers at 0 and 9 give [0,9]; no
     * markers give an empty list.
     */
    private List<Integer> findDiscontinuity(M3UParser playlist) throws HttpLiveException {
        
        List<Integer> list = new ArrayList<Integer>();
    	boolean needAddZero = false;
    	
    	int count = playlist.size();
    	for (int i = 0; i < count; i++) {
    		M3UParser.Item item = playlist.itemAt(i);
    		Bundle metaBundle = item.mMeta;	
    		
    		if (metaBundle == null) {
    			throw new HttpLiveException();
    		}
    		if (metaBundle.containsKey(META_DISCONTINUITY)) {
    			// needAddZero records that the first marker has been seen; 0 is added only when
    			// that marker is past item 0, so it never appears twice.
    			if (!needAddZero) {
    				if (i > 0)
    					list.add(0);
    				needAddZero = true;
    			}
    			list.add(i);
    		}
    	}
    	
    	return list;
    }
    
    private void writeToFile(File file, byte[] out) throws HttpLiveException, LowExternalStorageException {
    	writeToFile(file, out, out.length);
    }
    
    private void writeToFile(File file, byte[] out, int length) throws HttpLiveException, LowExternalStorageException {
    	// The closed check here stops connect at its next file write after close.
    	if (mIsClosed) {
    		throw new HttpLiveException();
    	}
    	// Free space must be at least twice the write length, e.g. a 16-byte key needs 32 bytes
    	// free.
    	if (ExternalStorageHelper.getExternalStorageAvailableBytes() < (length * 2)) {
    		throw new LowExternalStorageException();
    	}
    	
    	try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(out, 0, length);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpLiveException();
		}
    }
    
}
