/*
 * Parses M3U8 text into a list of PlaylistEntry objects plus a Bundle of playlist-level tags, and
 * records whether parsing succeeded. The constructor runs parse at once, and the outcome is held
 * in valid. Lines before a URI line collect their attributes in one pending Bundle, and each URI
 * line turns that Bundle into a new entry, resolved against the base URL. A playlist becomes a
 * master playlist on its first EXT-X-STREAM-INF line, and mixing master and media tags fails the
 * parse. prioritize reorders the entries by bandwidth for callers that choose a variant.
 */
package com.lanvezo.aplayer.httplive;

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

public class M3UPlaylist {
    
    private String baseUrl;
    private static final String TAG = "M3UParser";
    /**
     * Entries are held in file order until prioritize sorts them.
     */
    private List entries;
    /**
     * Holds media-playlist tags only, because any such tag makes a later EXT-X-STREAM-INF fail.
     */
    private Bundle tags;
    private boolean valid; 
    private boolean hasHeader;
    private boolean master;
    private boolean ended;
    /**
     * Holds the wall-clock time in milliseconds at construction, since the -1 set below is
     * overwritten at once.
     */
    private long loadedAt;
    private static Comparator BANDWIDTH_COMPARATOR = new EntryBandwidthComparator();
    
    /**
     * Parsing happens here, so a new instance is already complete. An IOException from reading
     * marks it invalid and does not propagate.
     */
    public M3UPlaylist(String baseUrl, String content) {
        this.entries = new ArrayList();
        this.tags = new Bundle();
        this.valid = false;
        this.hasHeader = false;
        this.master = false;
        this.ended = false;
        this.loadedAt = -1;
        this.baseUrl = baseUrl;
        this.loadedAt = System.currentTimeMillis();
        
        try {
            this.valid = parse(content);
        } catch (IOException e) {
            e.printStackTrace();
            this.valid = false;
        }
    }
    
    /**
     * Finds ch while skipping any part enclosed in double quotes. For example, in 'URI="a,b",IV=1'
     * a search for ',' from 0 returns the comma after the closing quote. Searching for the quote
     * character itself throws.
     */
    private static int indexOfUnquoted(String src, char ch, int from) {
        if (ch == '"') {
            throw new IllegalStateException();
        }
        boolean inside = false;
        int result = -1;
        for (; from < src.length(); ++from) {
            char c = src.charAt(from);
            if (c == '"') {
                inside = !inside;
            } else if (c == ch && !inside) {
                result = from;
                break;
            }
        }
        return result;
    }
    
    private static String resolveUrl(String baseUrl, String url) {
        StringBuffer sb = new StringBuffer();
        if (baseUrl == null || (!baseUrl.startsWith("http://")
                && !baseUrl.startsWith("https://")
                && !baseUrl.startsWith("file://"))) {
            throw new IllegalStateException("Base URL must be absolute");
        }
        
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            sb.append(url);
            Log.d(TAG, String.format("base:'%s', url:'%s' => '%s'", baseUrl, url, sb.toString()));
            return sb.toString();
        }
        
        String newBase = baseUrl;
        if (newBase.contains("?")) {
            newBase = baseUrl.substring(0, baseUrl.indexOf("?"));
        }
        // A URI starting with "/" belongs under the base's scheme, host and port.
        int end = url.startsWith("/") ? newBase.indexOf("/", newBase.indexOf("://") + 3) : newBase.lastIndexOf("/");
        newBase = end < 0 ? newBase : newBase.substring(0, end);
        sb.append(newBase).append(url.startsWith("/") ? "" : "/").append(url);
        
        return sb.toString();
    }
    
    /**
     * Returns false at the first malformed tag or forbidden mix of master and media tags, which
     * leaves the playlist invalid. Empty lines are skipped without advancing lineNum.
     */
    private boolean parse(String input) throws IOException {
        
        // Each entry receives only the attributes from the lines since the previous URI line,
        // including any key attributes.
        Bundle nextKeyAttrs = new Bundle();
        BufferedReader reader = new BufferedReader(new StringReader(input));
        String line = null;
        int lineNum = 0;
        long nextByteRangeOffset = 0;
        while ((line = reader.readLine()) != null) {
            if (TextUtils.isEmpty(line)) continue;
            boolean parsed = true;
            
            // The header counts only as the first non-empty line. Without it, no tag is
            // interpreted, but URI lines are still handled below.
            if (lineNum == 0 && "#EXTM3U".equals(line)) {
                this.hasHeader = true;
            }
            
            if (this.hasHeader) {
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    // Any media tag seen earlier makes the text an invalid master playlist.
                    if (!tags.isEmpty()) return false;
                    master = true;
                    parsed = parseStreamInf(line, nextKeyAttrs);
                } else if (line.startsWith("#EXT-X-VERSION")) {
                    if (master) return false;
                    parsed = parseTag(line, tags, "version", Integer.class);
                } else if (line.startsWith("#EXT-X-TARGETDURATION")) {
                    if (master) return false;
                    parsed = parseTag(line, tags, "target-duration", Integer.class);
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                    if (master) return false;
                    parsed = parseTag(line, tags, "media-sequence", Integer.class);
                } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
                    if (master) return false;
                    parsed = parseTag(line, tags, "date-time", null);
                } else if (line.startsWith("#EXT-X-ALLOW-CACHE")) {
                    if (master) return false;
                    parsed = parseTag(line, tags, "allow-cache", Boolean.class);
                } else if (line.startsWith("#EXT-X-KEY")) {
                    if (master) return false;
                    parsed = parseKey(line, nextKeyAttrs, baseUrl);
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    // The end tag is accepted in both master and media playlists.
                    ended = true;
                } else if (line.startsWith("#EXTINF")) {
                    if (master) return false;
                    parsed = parseDoubleTag(line, nextKeyAttrs, "durationUs");
                } else if (line.equals("#EXT-X-DISCONTINUITY")) {
                    if (master) return false;
                    nextKeyAttrs.putBoolean("discontinuity", true);
                } else if (line.startsWith("#EXT-X-BYTERANGE")) {
                    if (master) return false;
                    // A range without "@offset" continues where the previous range ended. For
                    // example, "1000@0" followed by "500" gives the second range offset 1000.
                    parsed = parseByteRange(line, nextByteRangeOffset, nextKeyAttrs);
                    if (parsed) {
                        nextByteRangeOffset = nextKeyAttrs.getLong("range-offset") + 
                                nextKeyAttrs.getLong("range-length");
                    }
                }

                if (!parsed) {
                    return parsed;
                }
            }
            
            // A line not starting with '#' is a URI.
            if (!line.startsWith("#")) {
                if (master) {
                    // In a master playlist, a URI with no preceding BANDWIDTH is skipped instead
                    // of failing the parse.
                    if (nextKeyAttrs == null || nextKeyAttrs.isEmpty() || 
                            !nextKeyAttrs.containsKey("bandwidth")) {
                        ++lineNum;
                        continue;
                    }
                } else if (nextKeyAttrs == null || !nextKeyAttrs.containsKey("durationUs")) {
                    return false;
                }
                
                PlaylistEntry entry = new PlaylistEntry();
                this.entries.add(entry);
                entry.uri = resolveUrl(this.baseUrl, line);
                entry.attributes = nextKeyAttrs;
                // A fresh Bundle is needed because the old one now belongs to the entry.
                nextKeyAttrs = new Bundle();
            }
            ++lineNum;
        }
        
        reader.close();
        return true;
    }
    
    private static boolean parseByteRange(String line, long defaultValue, Bundle target) {
        
        int pos = line.indexOf(":");
        if (pos < 0) {
            return false;
        } else {
            ++pos;
            String paramStr = line.substring(pos);
            String rangeLengthStr = null;
            String rangeOffsetStr = null;
            int pos1 = paramStr.indexOf("@");
            rangeLengthStr = (pos1 < 0) ? paramStr : paramStr.substring(0, pos1);
            rangeLengthStr = rangeLengthStr.trim();
            try {
                Long rangeLength = Long.valueOf(rangeLengthStr);
                target.putLong("range-length", rangeLength);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
            
            if (pos1 >= 0) {
                rangeOffsetStr = paramStr.substring(pos1 + 1);
                rangeOffsetStr = rangeOffsetStr.trim();
            }
            
            if (!TextUtils.isEmpty(rangeOffsetStr)) {
                try {
                    defaultValue = Long.valueOf(rangeOffsetStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            target.putLong("range-offset", defaultValue);
            
            return true;
        }
    }
    
    /**
     * Splits on every comma without regard to quotes and lowercases keys, keeping only bandwidth
     * and program-id. For example, "PROGRAM-ID=1,BANDWIDTH=1280000" gives program-id 1 and
     * bandwidth 1280000. Parts without '=' are ignored, and a non-integer value for a kept key
     * returns false.
     */
    private static boolean parseStreamInf(String line, Bundle target) {
        int pos = line.indexOf(":");
        if (pos < 0) {
            return false;
        } else {
            ++pos;
            while (pos < line.length()) {
                int pos1 = line.indexOf(",", pos);
                if (pos1 < 0) {
                    pos1 = line.length();
                }
                String key = null;
                String value = null;
                String paramStr = line.substring(pos, pos1);
                paramStr = paramStr.trim();
                pos = pos1 + 1;
                pos1 = paramStr.indexOf("=");
                if (pos1 >= 0) {
                    key = paramStr.substring(0, pos1);
                    key = key.trim();
                    ++pos1;
                    value = paramStr.substring(pos1);
                    value = value.trim();
                    Log.d(TAG, String.format("key=%s value=%s\n", key, value));
                    key = key.toLowerCase();
                    
                    if ("bandwidth".equals(key)) {
                        try {
                            target.putInt("bandwidth", Integer.valueOf(value));
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    } else if ("program-id".equals(key)) {
                        try {
                            target.putInt("program-id", Integer.valueOf(value));
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }
                }
            }
            
            return true;
        }
    }
    
    
    /**
     * Takes the text after the first colon up to the first comma. For example,
     * "#EXTINF:9.97,title" stores 9.97. A comma right after the colon is not cut, so "#EXTINF:,x"
     * fails to parse and returns false.
     */
    private static boolean parseDoubleTag(String line, Bundle target, String key) {
        int pos = line.indexOf(":");
        if (pos < 0) {
            return false;
        } else {
            boolean success = false;
            ++pos;
            String paramStr = line.substring(pos);
            int pos1 = paramStr.indexOf(",");
            if (pos1 > 0) {
                paramStr = paramStr.substring(0, pos1);
            }
            paramStr = paramStr.trim();
            
            try {
                target.putDouble(key, Double.valueOf(paramStr));
                success = true;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                success = false;
            }
            
            return success;
        }
    }
    
    /**
     * Only the first colon splits the line, so later colons stay in the value. Integer values must
     * parse, Boolean values are true for "YES" in any case or "true", and a null type stores the
     * text as a string.
     */
    private static boolean parseTag(String line, Bundle target, String key, 
            Class type) {
        int pos = line.indexOf(":");
        if (pos < 0) {
            return false;
        } else {
            boolean success = false;
            ++pos;
            String paramStr = line.substring(pos);
            int pos1 = paramStr.indexOf(",");
            if (pos1 > 0) {
                paramStr = paramStr.substring(0, pos1);
            }
            paramStr = paramStr.trim();
            
            if (type == Integer.class) {
                try {
                    target.putInt(key, Integer.valueOf(paramStr));
                    success = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    success = false;
                }
            } else if (type == Boolean.class) {
                target.putBoolean(key, "YES".equalsIgnoreCase(paramStr) || Boolean.valueOf(paramStr));
                success = true;
            } else {
                target.putString(key, paramStr);
                success = true;
            }
            
            return success;
        }
    }
    
    
    private boolean parseKey(String line, Bundle target, String baseUrl) {
        int pos = line.indexOf(":");
        if (pos < 0) {
            return false;
        } else {
            ++pos;
            while (pos < line.length()) {
                int pos1 = indexOfUnquoted(line, ',', pos);
                if (pos1 < 0) {
                    pos1 = line.length();
                }
                String key = null;
                String value = null;
                String paramStr = line.substring(pos, pos1);
                paramStr = paramStr.trim();
                pos = pos1 + 1;
                pos1 = paramStr.indexOf("=");
                if (pos1 >= 0) {
                    key = paramStr.substring(0, pos1);
                    key = key.trim();
                    ++pos1;
                    value = paramStr.substring(pos1);
                    value = value.trim();
                    Log.d(TAG, String.format("key=%s value=%s\n", key, value));
                    key = key.toLowerCase();
                    
                    if ("method".equals(key) || "uri".equals(key) || "iv".equals(key)) {
                        if ("uri".equals(key)) {
                            if (value.length() >= 2 && value.charAt(0) == '"' && 
                                    value.charAt(value.length() - 1) == '"') {
                                value = value.substring(1, value.length() - 1);
                            }
                            
                            // key URLs that already carry the DRM prefix are kept as they are
                            String keyUrlPrefix = DrmKeyManager.getInstance().getKeyUrlPrefix();
                            // An empty prefix means every key URI is resolved against the base.
                            if (TextUtils.isEmpty(keyUrlPrefix) || !value.startsWith(keyUrlPrefix)) {
                                value = resolveUrl(baseUrl, value);
                            }
                        }
                        target.putString("cipher-" + key, value);
                    }
                }
            }

            return true;
        }
    }

    /**
     * Returns null for an index past the end.
     */
    public PlaylistEntry getEntry(int index) {
        return (index >= this.entries.size()) ? null : ((PlaylistEntry)this.entries.get(index));
    }

    public boolean isValid() {
        return this.valid;
    }
    
    /**
     * Sorts entries by ascending bandwidth, then moves the entry at indexToPri in sorted order to
     * the front. For example, bandwidths [800,200,400] with indexToPri 2 become [200,400,800] and
     * then [800,200,400]. An out-of-range index leaves the list only sorted.
     */
    public void prioritize(int indexToPri) {
        Collections.sort(this.entries, BANDWIDTH_COMPARATOR);
        if (indexToPri >= 0 && indexToPri < entries.size()) {
            PlaylistEntry entryToPri = (PlaylistEntry) entries.remove(indexToPri);
            entries.add(0, entryToPri);
        }
    }

    public boolean hasHeader() {
        return this.hasHeader;
    }

    public boolean isMaster() {
        return this.master;
    }

    public boolean isEnded() {
        return this.ended;
    }

    public Bundle getTags() {
        return this.tags;
    }

    public int getEntryCount() {
        return this.entries.size();
    }

    public long getLoadedAt() {
        return loadedAt;
    }
    
}
