/*
 * Turns a parsed M3UPlaylist back into M3U8 text whose URLs point at this server rather than at
 * the origin. create checks the playlist, then writes either a master playlist with one variant
 * line per entry or a media playlist with tags, segments and key lines. The remote flag selects
 * RemoteUrlBuilder over UrlBuilder and controls whether segment URIs and key tags are rewritten.
 * Lines end in CRLF, and any missing required data raises HttpLiveException.
 */
package com.lanvezo.aplayer.httplive;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.aplayer.httpservice.RemoteUrlBuilder;
import com.lanvezo.aplayer.httpservice.UrlBuilder;
import com.lanvezo.aplayer.net.CryptoUtils;

public class M3UCreator {

    private static final String TAG = "M3UCreator";
    private static final String LINE_SEPARATOR = "\r\n";
    
    private M3UPlaylist playlist;
    private String baseUrl;
    
    public M3UCreator(String baseUrl, M3UPlaylist playlist) {
        this.baseUrl = baseUrl;
        this.playlist = playlist;
    }
    
    /**
     * Builds an EXT-X-KEY line; the key URI is replaced by a server URL keyed on
     * CryptoUtils.hashUrl of the original URI. A missing method throws.
     */
    private String buildKeyTag(Bundle attributes, boolean remote) throws HttpLiveException {
        // These keys are the ones M3UPlaylist.parseKey stores as "cipher-" plus the lowercased
        // attribute name.
        String method = attributes.getString("cipher-method");
        String keyUri = attributes.getString("cipher-uri");
        String iv = attributes.getString("cipher-iv");
        if (TextUtils.isEmpty(method)) {
            throw new HttpLiveException();
        }
        String retTag = "#EXT-X-KEY:METHOD=" + method;
        if (!TextUtils.isEmpty(keyUri)) {
            // The hash of the key URI goes into the URL in place of the URI itself.
            // RemoteLiveSession stores the same hash against the original URI so a request can be
            // mapped back.
            keyUri = remote ? 
                    RemoteUrlBuilder.buildRemoteDrmKeyUrl(baseUrl, CryptoUtils.hashUrl(keyUri)) :
                    UrlBuilder.buildDrmKeyUrl(baseUrl, CryptoUtils.hashUrl(keyUri));
            retTag += ",URI=\"" + keyUri + "\"";
        }
        if (!TextUtils.isEmpty(iv)) {
            retTag += ",IV=" + iv;
        }
        
        return retTag;
    }
    
    /**
     * A null line still writes a bare CRLF, so the output never contains "null".
     */
    private static void appendLine(StringBuffer sb, String line) {
        if (line != null) {
            sb.append(line).append(LINE_SEPARATOR);
        } else {
            sb.append(LINE_SEPARATOR);
        }
    }
    
    /**
     * Writes one EXT-X-STREAM-INF line and one URL per entry, with the URL addressed by the
     * entry's position. For example, bandwidth 800000 with program-id 1 at position 0 gives
     * "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000" followed by the variant-0 URL.
     */
    private String buildMasterPlaylist(boolean remote) throws HttpLiveException {
        StringBuffer ret = new StringBuffer();
        appendLine(ret, "#EXTM3U");
        
        int count = playlist.getEntryCount();
        int i = 0;
        for (; i < count; ++i) {
            PlaylistEntry entry = playlist.getEntry(i);
            Bundle attributes = entry.attributes;
            // An entry with no URI or no attributes stops the whole build with an exception.
            if (TextUtils.isEmpty(entry.uri) || attributes == null) {
                throw new HttpLiveException();
            }
            int bandwidth = attributes.getInt("bandwidth");
            // Read even when the key is absent (getInt gives 0), but written only when the key is
            // present.
            int programId = attributes.getInt("program-id");
            appendLine(ret, "#EXT-X-STREAM-INF:" +
                    (attributes.containsKey("program-id") ? "PROGRAM-ID=" + programId + "," : "") +
                    "BANDWIDTH=" + bandwidth);
            String url = remote ?
                    RemoteUrlBuilder.buildRemoteBandwidthM3u8Url(baseUrl, i) :
                    UrlBuilder.buildBandwidthM3u8Url(baseUrl, i);
            appendLine(ret, url);
        }
        
        Log.i(TAG, ret.toString());
        return ret.toString();
    }
    
    /**
     * Copies the recognised tags in a fixed order, then writes one EXTINF line and one URL per
     * segment. It throws if the tags bundle is null or any entry has no attributes.
     */
    private String buildMediaPlaylist(boolean remote) throws HttpLiveException {
        Bundle tags = playlist.getTags();
        if (tags == null) throw new HttpLiveException();
        StringBuffer ret = new StringBuffer();
        appendLine(ret, "#EXTM3U");
        
        if (tags.containsKey("version")) {
            appendLine(ret, "#EXT-X-VERSION:" + tags.getInt("version"));
        }
        if (tags.containsKey("target-duration")) {
            appendLine(ret, "#EXT-X-TARGETDURATION:" + tags.getInt("target-duration"));
        }
        // Local segment URLs are numbered from the media sequence. For example, media-sequence 100
        // makes the entry at i = 2 into segment 102.
        int startSegIndex = 0;        
        if (tags.containsKey("media-sequence")) {
            startSegIndex = tags.getInt("media-sequence", 0);
            appendLine(ret, "#EXT-X-MEDIA-SEQUENCE:" + startSegIndex);
        }
        if (tags.containsKey("date-time")) {
            appendLine(ret, "#EXT-X-PROGRAM-DATE-TIME:" + tags.getString("date-time"));
        }
        if (tags.containsKey("allow-cache")) {
            appendLine(ret, "#EXT-X-ALLOW-CACHE:" + (tags.getBoolean("allow-cache") ? "YES" : "NO"));
        }
        
        // A value of -1 when the key is absent chooses the plain segment URL without a bandwidth
        // index.
        int bwIndex = tags.getInt("bw-index", -1);
        
        int count = playlist.getEntryCount();
        int i = 0;
        for (; i < count; ++i) {
            PlaylistEntry entry = playlist.getEntry(i);
            Bundle attributes = entry.attributes;
            if (attributes == null) {
                throw new HttpLiveException();
            }
            if (attributes.containsKey("discontinuity")) {
                appendLine(ret, "#EXT-X-DISCONTINUITY");
            }

            // Key tags are written only for remote output, and only for entries whose attributes
            // carry a cipher method.
            if (remote && attributes.containsKey("cipher-method")) {                
                appendLine(ret, buildKeyTag(attributes, remote));
            }
            // The stored double is written as Java formats it, so a duration of 10 appears as
            // "10.0".
            appendLine(ret, "#EXTINF:" + attributes.getDouble("durationUs"));
            // Remote output keeps the URI that parsing already resolved, while local output points
            // at this server by segment number.
            String url = remote ? 
                    entry.uri :
                        (bwIndex >= 0 ? UrlBuilder.buildBandwidthTsUrl(baseUrl, bwIndex, startSegIndex + i) :
                                UrlBuilder.buildTsUrl(baseUrl, startSegIndex + i));
            appendLine(ret, url);
        }
        
        // The end tag is copied from the parse, so a live playlist stays open-ended.
        if (playlist.isEnded()) {
            appendLine(ret, "#EXT-X-ENDLIST");
        }
        return ret.toString();
    }
    
    // generate m3u8 for localhost
    public String create() throws HttpLiveException {
        return create(false);
    }
    
    
    // generate m3u8 for either remote(forRemote) or localhost(!forRemote)
    public String create(boolean forRemote) throws HttpLiveException {
        // A playlist that failed to parse is rejected before either builder runs.
        if (playlist == null || !playlist.isValid()) {
            throw new HttpLiveException();
        }
        if (playlist.isMaster()) {
            return buildMasterPlaylist(forRemote);
        } else {
            return buildMediaPlaylist(forRemote);
        }
    }

}
