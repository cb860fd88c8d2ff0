/*
 * Turns parsed playlist data back into M3U/HLS text. createVariantM3U8 writes a master list of
 * stream entries, createSubM3U8 writes a media list of header tags and per-segment tags, and
 * createM3U joins the given strings one per line. The two builders first check the parser's
 * initCheck and variant flag, then read the Bundle keys that M3UParser stored and write each one
 * back as its tag. They add "#EXT-X-ENDLIST" when the parser saw that tag. Every line goes through
 * addNewLine, so the output ends with "\n", and any missing required data throws HttpLiveException
 * instead of returning partial text.
 */
package com.lanvezo.player.vlc.httplive;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class M3UCreator
{
    private static final String TAG = "M3UCreator";

    private static final String NEW_LINE = "\n";

    /**
     * Does no validation: each entry becomes one line, a null entry becomes a blank line, and an
     * empty list gives "".
     */
    public static String createM3U(List<String> playlist)
    {
        StringBuffer sb = new StringBuffer();

        int N = playlist.size();
        for (int i = 0; i < N; i++)
        {
            addNewLine(sb, playlist.get(i));
        }

        return sb.toString();
    }

    public static String createVariantM3U8(M3UParser playlist)
            throws HttpLiveException
    {
        // Passes disstart 0, so no "#EXT-X-DISSTART" line is written.
        return createVariantM3U8(playlist, 0);
    }

    public static String createVariantM3U8(M3UParser playlist, int disstart)
            throws HttpLiveException
    {
        // Only a successfully parsed master (variant) playlist is accepted.
        if (playlist == null || !playlist.initCheck() || !playlist.isVariantPlaylist())
            throw new HttpLiveException();

        StringBuffer sb = new StringBuffer();

        addNewLine(sb, "#EXTM3U");
        // Only positive values are written; disstart 3 gives "#EXT-X-DISSTART:3" right after the
        // header.
        if (disstart > 0)
        {
            addNewLine(sb, "#EXT-X-DISSTART:" + disstart);
        }

        int N = playlist.size();
        for (int i = 0; i < N; i++)
        {
            M3UParser.Item item = playlist.itemAt(i);
            Bundle meta = item.mMeta;
            // One item without a URI or meta makes the whole build fail.
            if (TextUtils.isEmpty(item.mURI) || meta == null)
                throw new HttpLiveException();

            // Bundle.getInt returns 0 for an absent key, so a missing bandwidth is written as
            // BANDWIDTH=0.
            int bandwidth = meta.getInt("bandwidth");
            int programId = meta.getInt("program-id");

            // program-id 1 and bandwidth 800000 give
            // "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000"; without the key the PROGRAM-ID
            // part is dropped.
            String content = "#EXT-X-STREAM-INF:"
                    + (meta.containsKey("program-id") ? "PROGRAM-ID="
                            + programId + "," : "") + "BANDWIDTH="
                    + bandwidth;

            addNewLine(sb, content);
            addNewLine(sb, item.mURI);
        }

        if (playlist.isComplete())
        {
            addNewLine(sb, "#EXT-X-ENDLIST");
        }

        return sb.toString();
    }

    public static String createSubM3U8(M3UParser playlist)
            throws HttpLiveException
    {
        // A null path means no "#EXT-X-URI" line is written.
        return createSubM3U8(playlist, null);
    }

    public static String createSubM3U8(M3UParser playlist, String path)
            throws HttpLiveException
    {
        // This is the reverse of the variant check: only a parsed media playlist is accepted.
        if (playlist == null || !playlist.initCheck()
                || playlist.isVariantPlaylist())
            throw new HttpLiveException();

        Bundle meta = playlist.meta();
        if (meta == null)
            throw new HttpLiveException();

        StringBuffer sb = new StringBuffer();
        addNewLine(sb, "#EXTM3U");

        // Each header tag is written only when the parser stored its key, and always in this fixed
        // order, whatever the order in the input.
        if (meta.containsKey("version"))
        {
            addNewLine(sb, "#EXT-X-VERSION:" + meta.getInt("version"));
        }
        if (meta.containsKey("target-duration"))
            addNewLine(sb, "#EXT-X-TARGETDURATION:"
                    + meta.getInt("target-duration"));
        if (meta.containsKey("media-sequence"))
            addNewLine(sb, "#EXT-X-MEDIA-SEQUENCE:"
                    + meta.getInt("media-sequence"));
        if (meta.containsKey("date-time"))
            addNewLine(sb, "#EXT-X-PROGRAM-DATE-TIME:"
                    + meta.getString("date-time"));
        if (meta.containsKey("allow-cache"))
            addNewLine(sb, "#EXT-X-ALLOW-CACHE:"
                    + meta.getBoolean("allow-cache"));
        if(!TextUtils.isEmpty(path))
        {
            addNewLine(sb, "#EXT-X-URI:"+path); 
        }
        
        int N = playlist.size();
        for (int i = 0; i < N; i++)
        {
            M3UParser.Item item = playlist.itemAt(i);
            Bundle itemMeta = item.mMeta;
            if (TextUtils.isEmpty(item.mURI) || itemMeta == null)
                throw new HttpLiveException();

            // Per segment the output order is discontinuity, key, EXTINF, byte range, and then the
            // URI.
            if (itemMeta.containsKey("discontinuity"))
            {
                addNewLine(sb, "#EXT-X-DISCONTINUITY");
            }
            if (itemMeta.containsKey("cipher-method"))
            {
                addNewLine(sb, createCipherContent(itemMeta));
            }
            // The number read from EXTINF is written with Java's double formatting, so an input of
            // 10 comes back as "#EXTINF:10.0".
            double duration = itemMeta.getDouble("durationUs");
            addNewLine(sb, "#EXTINF:" + duration);
            if (itemMeta.containsKey("range-length")
                    && itemMeta.containsKey("range-offset"))
            {
                long length = itemMeta.getLong("range-length");
                long offset = itemMeta.getLong("range-offset");
                // Length 1000 and offset 500 give "#EXT-X-BYTERANGE:1000@500"; the offset is
                // always explicit, even when the parser derived it.
                addNewLine(sb, "#EXT-X-BYTERANGE:" + length + "@" + offset);
            }
            addNewLine(sb, item.mURI);
        }

        if (playlist.isComplete())
        {
            addNewLine(sb, "#EXT-X-ENDLIST");
        }

        return sb.toString();
    }

    private static void addNewLine(StringBuffer sb, String content)
    {
        if (content != null)
        {
            sb.append(content).append(NEW_LINE);
        } else
        {
            sb.append(NEW_LINE);
        }
    }

    private static String createCipherContent(Bundle meta)
            throws HttpLiveException
    {
        String method = meta.getString("cipher-method");
        String uri = meta.getString("cipher-uri");
        String iv = meta.getString("cipher-iv");
        if (TextUtils.isEmpty(method))
            throw new HttpLiveException();

        String content = "#EXT-X-KEY:METHOD=" + method;

        if (!TextUtils.isEmpty(uri))
            content += ",URI=\"" + uri + "\"";
        if (!TextUtils.isEmpty(iv))
            content += ",IV=" + iv;

        return content;
    }
}
