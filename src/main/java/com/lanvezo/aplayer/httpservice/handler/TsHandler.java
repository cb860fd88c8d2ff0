/*
 * Serves TS segments. It parses an optional Range header into an offset and length, reads
 * sessionID, sequence and an optional bandwidthIndex from the query, makes sure the session has
 * loaded its master playlist, and lets the chosen segment write itself into the response. A
 * missing parameter, unknown session, playlist failure or failed write yields NOT_FOUND.
 */
package com.lanvezo.aplayer.httpservice.handler;

import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.web.server.HttpRequest;
import com.lanvezo.web.server.ResponseStatus;
import com.lanvezo.web.server.SegmentSink;
import com.lanvezo.aplayer.LiveSessionRegistry;
import com.lanvezo.aplayer.httplive.HttpLiveException;
import com.lanvezo.aplayer.httplive.LiveSession;
import com.lanvezo.aplayer.httpservice.RequestHandler;

import java.util.Map;

/**
 * HTTP Server请求TS分发器
 *
 */
public class TsHandler implements RequestHandler {

    private static final String TAG = "HTTPRequestTSHandler";

    @Override
    public SegmentSink handle(HttpRequest request) {

        SegmentSink result = null;

        Map parameters = request.getParameters();
        for (Object itemObj : parameters.keySet()) {
            String item = (String) itemObj;
            Log.i(TAG, String.format("[%s, %s]", item, parameters.get(item)));
        }

        Map headers = request.getHeaders();
        for (Object itemObj : headers.keySet()) {
            String header = (String) itemObj;
            Log.i(TAG, String.format("[%s, %s]", header, headers.get(header)));
        }

        // These defaults mean the whole segment: offset 0, and length -1 for unbounded.
        int offset = 0;
        int length = -1;

        if (headers.containsKey("range")) {
            String value = (String) headers.get("range");
            int start = value.indexOf("=");
            int end = value.indexOf("-");

            // A range without a start, or with text that is no number, is served as no range.
            if (start > 0 && end > start) {
                try {
                    // Example: bytes=100-199 gives offset 100 and length 100 (199 - 100 + 1),
                    // while bytes=100- keeps length -1.
                    offset = Integer.valueOf(value.substring(start + 1, end).trim());
                    if (end + 1 < value.length()) {
                        String endStr = value.substring(end + 1).trim();
                        if (!TextUtils.isEmpty(endStr)) {
                            length = Integer.valueOf(endStr) - offset + 1;
                        }
                    }
                } catch (NumberFormatException ignore) {
                    offset = 0;
                    length = -1;
                }

            }
        }

        String sessionID = (String) parameters.get("sessionID");
        String bandwidthIndexStr = (String) parameters.get("bandwidthIndex");
        String sequenceStr = (String) parameters.get("sequence");

        if (TextUtils.isEmpty(sessionID) || TextUtils.isEmpty(sequenceStr)) {
            result = new SegmentSink(ResponseStatus.NOT_FOUND, "application/octet-stream", "error");
            return result;
        } else {

            // A missing or non-numeric bandwidthIndex stays -1, which selects the single-level
            // getSegment below.
            int bandwidthIndex = -1;
            try {
                bandwidthIndex = Integer.parseInt(bandwidthIndexStr);
            } catch (NumberFormatException ignore) {
            }

            // A bad sequence stays -1 and is rejected with NOT_FOUND below, as is an unknown
            // session.
            int sequence = -1;
            try {
                sequence = Integer.parseInt(sequenceStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            LiveSession session = LiveSessionRegistry.getInstance("true".equals(parameters.get("isRemote"))).getSession(sessionID);
            if (sequence < 0 || null == session) {
                result = new SegmentSink(ResponseStatus.NOT_FOUND, "application/octet-stream", "error");
                return result;
            } else {
                // For a session not yet started, the master playlist is requested before any
                // segment lookup. Its text is discarded, and a failure answers NOT_FOUND.
                if (!session.isStarted()) {
                    try {
                        session.getMasterPlaylist();
                    } catch (HttpLiveException e) {
                        e.printStackTrace();
                        result = new SegmentSink(ResponseStatus.NOT_FOUND, "application/octet-stream", "error");
                        return result;
                    }
                }

                result = new SegmentSink((byte[]) null);

                // With bandwidthIndex, the segment is taken from that variant; otherwise the flag
                // passed to getSegment says whether a range was requested (offset above 0 or a
                // length given). When writeTo returns true the response is marked partial content,
                // with or without a Range header; false or an HttpLiveException gives NOT_FOUND.
                try {
                    if ((bandwidthIndex >= 0
                            ? session.getSegment(bandwidthIndex, sequence)
                            : session.getSegment(sequence, offset > 0 || length >= 0))
                            .writeTo(result, request.isKeepAlive(), offset, length)) {
                        result.setPartialContent(true);
                    } else {
                        result.setStatus(ResponseStatus.NOT_FOUND);
                    }

                } catch (HttpLiveException e) {
                    e.printStackTrace();
                    result.setStatus(ResponseStatus.NOT_FOUND);
                }

                return result;
            }
        }
    }
}
