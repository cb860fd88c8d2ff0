/*
 * Parses playlist text line by line into an ordered list of Items, each a resolved URI plus a
 * Bundle of tag data, and a Bundle of playlist-level tags. Tags seen before a URI line collect in
 * a pending Bundle, which is attached to that URI and then replaced by a fresh one. Parsing runs
 * once in the constructor and its result is exposed by initCheck(); the other getters only hold
 * meaningful data when that is true. The second constructor builds a one-entry variant playlist
 * without parsing, and sort reorders the items by bandwidth.
 */
package com.lanvezo.player.vlc.httplive;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class M3UParser {
	private static final String TAG = "M3UParser";
	
	/**
	 * Items appear in the order of their URI lines.
	 */
	private List<Item> mItems = new ArrayList<Item>();
	/**
	 * Holds the playlist-wide tags (version, target-duration, media-sequence, date-time,
	 * allow-cache) under the keys M3UCreator reads.
	 */
	private Bundle mMeta = new Bundle();
	private String mBaseURI;
	private boolean mInitCheck = false;
	/**
	 * Set only when the first non-blank line is exactly "#EXTM3U"; without it no tag line is
	 * interpreted.
	 */
	private boolean mIsExtM3U = false;
	/**
	 * Set by the first STREAM-INF tag, after which any media-playlist tag makes the parse fail.
	 */
	private boolean mIsVariantPlaylist = false;
	private boolean mIsComplete = false;
	
	/**
	 * Only IOException is caught here, so the IllegalStateException from makeURL (base URI not
	 * absolute) escapes the constructor once a URI line is reached.
	 */
	public M3UParser(String baseURI, String data) {
		mBaseURI = baseURI;
		try {
			mInitCheck = parse(data);
		} catch (IOException e) {
			e.printStackTrace();
			mInitCheck = false;
		}
	}

	/**
	 * The URI is stored as given, not resolved, and mIsComplete stays false, so the master list
	 * built from this has no ENDLIST.
	 */
	public M3UParser(String uri, int bandwidth) {
		Bundle meta = new Bundle();
		meta.putBoolean("stream-inf", true);
		meta.putInt("bandwidth", bandwidth);
		meta.putInt("program-id", 1);
		
		Item item = new Item();
		item.mMeta = meta;
		item.mURI = uri;
		
		mItems.add(item);
		mInitCheck = true;
		mIsExtM3U = true;
		mIsVariantPlaylist = true;
	}
	
	public boolean initCheck() {
		return mInitCheck;
	}
	
	public boolean isExtM3U() {
		return mIsExtM3U;
	}
	
	public boolean isVariantPlaylist() {
		return mIsVariantPlaylist;
	}
	
	public boolean isComplete() {
		return mIsComplete;
	}
	
	public Bundle meta() {
		return mMeta;
	}
	
	public int size() {
		return mItems.size();
	}
	
	/**
	 * An index past the end gives null, while a negative index throws from ArrayList.get.
	 */
	public Item itemAt(int index) {
		if (index >= mItems.size())
			return null;
		
		return mItems.get(index);
	}
	
	private static String makeURL(String baseURL, String url) {
		StringBuffer sb = new StringBuffer();
		if (baseURL != null && (baseURL.startsWith("http://") || baseURL.startsWith("https://") || baseURL.startsWith("file://"))) {
			if(url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
				sb.append(url);
				Log.d(TAG, String.format("base:'%s', url:'%s' => '%s'", baseURL, url, sb.toString()));
			}
			else {
				// A URI starting with "/" belongs under the base's scheme, host and port.
				int end = url.startsWith("/") ? baseURL.indexOf("/", baseURL.indexOf("://") + 3) : baseURL.lastIndexOf("/");
				String s = end < 0 ? baseURL : baseURL.substring(0, end);
				sb.append(s)
					.append(url.startsWith("/") ? "" : "/")
					.append(url);
				Log.d(TAG, String.format("base:'%s', url:'%s' => '%s'", baseURL, url, sb.toString()));	
			}
		} else {
			throw new IllegalStateException("Base URL must be absolute");
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns false as soon as any tag fails to parse or appears in the wrong kind of playlist.
	 * Unknown tags and comment lines are ignored, and blank lines are skipped without being
	 * counted.
	 */
	private boolean parse(String data) throws IOException {
		int lineNumber = 0;
		// Holds the tags for the next URI; per-segment tags such as KEY therefore apply to one URI
		// only.
		Bundle itemMeta = new Bundle();
		BufferedReader br = new BufferedReader(new StringReader(data));
		// Stores the end of the previous byte range, which is the implied offset for a BYTERANGE
		// tag that has no "@".
		long curOffset = 0;
		String line;
		while((line = br.readLine()) != null) {
			if (TextUtils.isEmpty(line))
				continue;

			if (lineNumber == 0 && "#EXTM3U".equals(line))
				mIsExtM3U = true;
			if (mIsExtM3U) {
				boolean succ = true;
				if (line.startsWith("#EXT-X-STREAM-INF")) {
					// Expected in variant playlists only; of the playlist tags only the version may
					// come before it.
					if (mMeta.size() > (mMeta.containsKey("version") ? 1 : 0))
						return false;

					// Example: "#EXT-X-VERSION:3" and then STREAM-INF passes the check above (size
					// 1, one allowed), but a TARGETDURATION before it fails it.
					mIsVariantPlaylist = true;
					itemMeta.putBoolean("stream-inf", true);
					succ = parseStreamInf(line, itemMeta);
				} else if (line.startsWith("#EXT-X-VERSION")) {
					// Not expected after a variant playlist's first stream-info tag.
					if (mIsVariantPlaylist)
						return false;
					succ = parseMetaData(line, mMeta, "version", Integer.class);
				} else if (line.startsWith("#EXT-X-TARGETDURATION")) {
					// Not expected in variant playlists.
					if (mIsVariantPlaylist)
						return false;
					succ = parseMetaData(line, mMeta, "target-duration", Integer.class);
				} else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
					// Not expected in variant playlists.
					if (mIsVariantPlaylist)
						return false;
					succ = parseMetaData(line, mMeta, "media-sequence", Integer.class);
				} else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
					// Not expected in variant playlists.
					if (mIsVariantPlaylist)
						return false;
					succ = parseMetaData(line, mMeta, "date-time", null);
				} else if (line.startsWith("#EXT-X-ALLOW-CACHE")) {
					// Not expected in variant playlists.
					if (mIsVariantPlaylist)
						return false;
					succ = parseMetaData(line, mMeta, "allow-cache", Boolean.class);
				} else if (line.startsWith("#EXT-X-KEY")) {
					// Not expected in variant playlists.
					if (mIsVariantPlaylist)
						return false;
					succ = parseCipherInfo(line, itemMeta, mBaseURI);
				} else if (line.startsWith("#EXT-X-ENDLIST")) {
					// Reading continues after ENDLIST, so later lines are still parsed.
					mIsComplete = true;
				} else if (line.startsWith("#EXTINF")) {
					// Not expected in variant playlists
					if (mIsVariantPlaylist)
						return false;
					succ = parseMetaDataDuration(line, itemMeta, "durationUs");
				} else if (line.startsWith("#EXT-X-DISCONTINUITY")) {
					// Not expected in variant playlists.
					if (mIsVariantPlaylist)
						return false;
					itemMeta.putBoolean("discontinuity", true);
				} else if (line.startsWith("#EXT-X-BYTERANGE")) {
					// Not expected in variant playlists
					if (mIsVariantPlaylist)
						return false;
					
					// "#EXT-X-BYTERANGE:1000@0" followed by "#EXT-X-BYTERANGE:500" gives the
					// second segment offset 1000, and curOffset becomes 1500.
					succ = parseByteRange(line, curOffset, itemMeta);
					if (succ == true) {
						long length = itemMeta.getLong("range-length");
						long offset = itemMeta.getLong("range-offset");
						
						curOffset = offset + length;
					}
				}
				
				if (succ == false)
					return succ;
			}
			
			// Any line not starting with "#" is a URI, whether or not the header was seen.
			if (!line.startsWith("#")) 
			{
				if (mIsVariantPlaylist)
				{
					//variant playlist just playable when uri have stream-inf and other metadata
					if (itemMeta == null || itemMeta.isEmpty())
					{
						// In a master list, a URI with no stream tag before it is skipped and
						// becomes no item.
						++lineNumber;
						continue;
					}
				}
				else//not variant playlist must have durationUs metadata
				{
					// Without "#EXTM3U", no EXTINF is ever read, so the first URI line makes the
					// parse fail.
					if (itemMeta == null || !itemMeta.containsKey("durationUs"))
						return false;
				}
				
				Item item = new Item();
				mItems.add(item);
				// The URI is resolved against the base, so relative segment paths become absolute.
				item.mURI = makeURL(mBaseURI, line);
				item.mMeta = itemMeta;

				// Reset the itemMeta for a new item.
				itemMeta = new Bundle();
			}

			++lineNumber;
		}

		br.close();
		return true;
	}

	/**
	 * Takes the text after the first ":" up to the first comma (a comma at position 0 is kept),
	 * trims it, and stores it by type. "#EXT-X-TARGETDURATION:10" stores 10. A bad integer gives
	 * false. Boolean.valueOf is true only for "true" in any case, so "YES" is stored as false. A
	 * line with no colon gives false.
	 */
	private static boolean parseMetaData(String line, Bundle meta, String key, Class<?> cls)
    {
        boolean succ = false;
        int col = line.indexOf(":");
        if (col >= 0)
        {
            String val = line.substring(col + 1);
            int comma = val.indexOf(",");
			if (comma > 0)
			{
				val = val.substring(0, comma);
			}
            val = val.trim();

            if (cls == Integer.class)
            {
                try
                {
                    int n = Integer.valueOf(val);
                    meta.putInt(key, n);
                    succ = true;
                } catch (NumberFormatException e) {
                	e.printStackTrace();
                }
            }
            else if (cls == Boolean.class) 
            {
                boolean b = Boolean.valueOf(val);
                meta.putBoolean(key, b);
                succ = true;
            }
            else {
            	meta.putString(key, val);
                succ = true;
            }
        }
        return succ;
    }

    /**
     * "#EXTINF:9.009,Title" stores 9.009 as a double; the title after the comma is dropped.
     */
    private static boolean parseMetaDataDuration(String line, Bundle meta, String key)
    {
        boolean succ = false;
        int col = line.indexOf(":");
        if (col >= 0)
        {
            String val = line.substring(col + 1);
            int comma = val.indexOf(",");
			if (comma > 0)
			{
				val = val.substring(0, comma);
			}
            val = val.trim();

            try
            {
                double d = Double.valueOf(val);
                meta.putDouble(key, d);
                succ = true;
            } catch (NumberFormatException e) {
            	e.printStackTrace();
            }
        }
        return succ;
    }

    private static boolean parseByteRange(String line, long curOffset, Bundle meta)
    {
        boolean succ = false;
        int col = line.indexOf(":");
        if (col >= 0)
        {
            String val = line.substring(col + 1);
            int at = val.indexOf("@");
            String len;
            if (at < 0)
            {
                len = val;
            } 
            else
            {
                len = val.substring(0, at);
            }
            len = len.trim();
            try
            {
                long l = Long.valueOf(len);
                meta.putLong("range-length", l);
            } catch (NumberFormatException e) {
            	e.printStackTrace();
            	return false;
            }

            String offset = null;
            if (at >= 0)
            {
                offset = val.substring(at+1);
                offset = offset.trim();
            }

            long offsetVal;
            if (!TextUtils.isEmpty(offset))
            {
               try
               {
                   offsetVal = Long.valueOf(offset);
                   
               } catch (NumberFormatException e) {
               	e.printStackTrace();
                return false;
               }
            }
            else
            {
                offsetVal = curOffset;
            }
            meta.putLong("range-offset", offsetVal);
            succ = true;
        }
        return succ;
    }
    
    /**
     * Splits on every comma, ignoring quotes, so a quoted value like CODECS="a,b" breaks into
     * pieces; pieces without "=" are skipped. Keys are matched in any case and only BANDWIDTH and
     * PROGRAM-ID are kept. "PROGRAM-ID=1,BANDWIDTH=240000" stores 1 and 240000, and a non-numeric
     * value for either gives false.
     */
    private static boolean parseStreamInf(String line, Bundle meta)
    {
        boolean succ = false;
        int col = line.indexOf(":");
        if (col >= 0)
        {
            int offset = col + 1;
            while (offset < line.length())
            {
                int next = line.indexOf(",", offset);
                if (next < 0)
                    next = line.length();

                String item = line.substring(offset, next);
                item = item.trim();
                offset = next + 1;
                
                int equal = item.indexOf("=");
                if (equal < 0)
                    continue;

                String key = item.substring(0, equal);
                key = key.trim();
                String value = item.substring(equal+1);
                value = value.trim();
                
                Log.d(TAG, String.format("key=%s value=%s\n", key, value));
                if ("bandwidth".equals(key.toLowerCase()))
                {
                    try
                    {
                        int bandwidth = Integer.valueOf(value);
                        meta.putInt("bandwidth", bandwidth);
                    } catch (NumberFormatException e) {
                    	return false;
                    }
                }
                else if ("program-id".equals(key.toLowerCase()))
                {
                    try
                    {
                        int progId = Integer.valueOf(value);
                        meta.putInt("program-id", progId);
                    } catch (NumberFormatException e) {
                    	return false;
                    }
                }
            }
            succ = true;
        }
        
        return succ;
    }
    
    /**
     * Flips the quoted state at each '"' and returns the first match outside quotes, or -1.
     * Looking for '"' itself would only flip the state, so that case is rejected.
     */
    private static int findNextUnquoted(String line, char what, int offset) {
        if (what == '"')
            throw new IllegalStateException();

        boolean quoted = false;
        for (int i = offset; i < line.length(); ++i)
        {
            char c = line.charAt(i);
            if (c == '"')
            {
                quoted = quoted ? false : true;
            }
            else if (c == what && !quoted)
            {
                return i;
            }
        }

        return -1;
    }
    
    private boolean parseCipherInfo(String line, Bundle meta, String baseURI)
    {
        boolean succ = false;
        int col = line.indexOf(":");
        if (col >= 0)
        {
            int offset = col + 1;
            while (offset < line.length())
            {
                int next = findNextUnquoted(line, ',', offset);
                if (next < 0)
                    next = line.length();

                String s = line.substring(offset, next);
                s = s.trim();
                offset = next + 1;

                int equal = s.indexOf("=");
                if (equal < 0)
                    continue;

                String key = s.substring(0, equal);
                key = key.trim();
                String value = s.substring(equal+1);
                value = value.trim();
                
                Log.d(TAG, String.format("key=%s value=%s\n", key, value));
                key = key.toLowerCase();
                if (!("method".equals(key) || "uri".equals(key) || "iv".equals(key))) 
                {
                	continue;
                }
                
                if ("uri".equals(key))
                {
                    // The quotes are removed before resolving; otherwise the leading '"' would be
                    // treated as part of a relative path.
                    if (value.length() >= 2 && value.charAt(0) == '\"'
                            && value.charAt(value.length() - 1) == '\"')
                    {
                        value = value.substring(1, value.length() - 1);
                    }

                    value = makeURL(baseURI, value);
                }
                key = "cipher" + "-" + key;
                meta.putString(key, value);
            }
            succ = true;
        }
        return succ;
    }
    
    //sort by ascending bandwidth, then move the item at the given index to the front.
    public void sort(int first) {
    	// first indexes the sorted list, and an out-of-range value only sorts. Bandwidths 800,
    	// 200, 400 with sort(2) become 200, 400, 800 and then 800, 200, 400. Collections.sort is
    	// stable, so equal bandwidths keep their order.
    	Collections.sort(mItems, sItemComparator);
    	if (first >= 0 && first < mItems.size())
    	{
	    	Item item = mItems.remove(first);
	    	mItems.add(0, item);
    	}
    }

    /**
     * mURI is resolved against the base, except in the single-stream constructor; mMeta holds the
     * tags seen before that URI.
     */
    static class Item {
    	String mURI;
    	Bundle mMeta;
    }
    
    /**
     * Orders by ascending bandwidth, with a missing bandwidth counting as 0. If either item has no
     * meta, the two compare as equal.
     */
    private static Comparator<Item> sItemComparator = new Comparator<Item>() {
		@Override
		public int compare(Item lhs, Item rhs) {
			int ret = 0;
			
			Bundle l = lhs.mMeta;
			Bundle r = rhs.mMeta;
			if (l != null && r != null)
			{
				int lv = l.getInt("bandwidth");
				int rv = r.getInt("bandwidth");
				if (lv < rv)
				{
					ret = -1;
				}
				else if (lv != rv)
				{
					ret = 1;
 				}
			}
			
			return ret;
		}
	};
}
