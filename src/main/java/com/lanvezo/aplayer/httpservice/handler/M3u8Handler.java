/*
 * Answers playlist requests: it finds the session named by sessionID, picks the master, media or
 * variant playlist, and returns it with keep-alive copied from the request. Failures yield the
 * body error.
 */
package com.lanvezo.aplayer.httpservice.handler;

import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.web.server.HttpRequest;
import com.lanvezo.web.server.SegmentSink;
import com.lanvezo.aplayer.LiveSessionRegistry;
import com.lanvezo.aplayer.httplive.HttpLiveException;
import com.lanvezo.aplayer.httplive.LiveSession;
import com.lanvezo.aplayer.httpservice.RequestHandler;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * HTTP Server请求M3U8分发器
 *
 */
public class M3u8Handler implements RequestHandler {

    private static final String TAG = "HTTPRequestM3U8Handler";

    @Override
    public SegmentSink handle(HttpRequest request) {

        Map parameters = request.getParameters();
        for (Object itemObj : parameters.keySet()) {
            String item = (String) itemObj;
            Log.i(TAG, String.format("[%s, %s]", item, parameters.get(item)));
        }

        SegmentSink result;
        String sessionID = (String) parameters.get("sessionID");
        String bandwidthIndex = (String) parameters.get("bandwidthIndex");
        String remote = (String) parameters.get("isRemote");
        boolean isRemote = "true".equals(remote);

        if (TextUtils.isEmpty(sessionID)) {
            result = new SegmentSink("error");
            return result;
        }

        LiveSession session = LiveSessionRegistry.getInstance(isRemote).getSession(sessionID);
        if (null == session) {
            result = new SegmentSink("error");
            return result;
        }

        String playlist = "";
        result = new SegmentSink((byte[]) null);
        // Keep-alive ends up following the request, because the second call overrides the first.
        result.setKeepAlive(true);
        result.setKeepAlive(request.isKeepAlive());

        // A session that has not started is first asked for its master playlist. That text is what
        // a request without bandwidthIndex returns, and a failure here ends the request with
        // error.
        if (!session.isStarted()) {
            try {
                playlist = session.getMasterPlaylist();
            } catch (HttpLiveException e) {
                e.printStackTrace();
                result.setData(new ByteArrayInputStream("error".getBytes()));
                return result;
            }
        }

        // Without bandwidthIndex, the master playlist fetched above is served if one was obtained;
        // otherwise the media playlist is served.
        if (TextUtils.isEmpty(bandwidthIndex)) { //获取第0层master 索引
            if (TextUtils.isEmpty(playlist)) {
                playlist = session.getMediaPlaylist();
            }
        } else { //获取具体清晰度的索引
            // A bandwidthIndex that is not a number leaves playlist as the master text fetched
            // above, or empty for a started session, and an empty playlist then yields error.
            try {
                playlist = session.getVariantPlaylist(Integer.valueOf(bandwidthIndex));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The bytes use the platform default charset.
        if (TextUtils.isEmpty(playlist)) {
            result.setData(new ByteArrayInputStream("error".getBytes()));
        } else {
            result.setData(new ByteArrayInputStream(playlist.getBytes()));
        }

        return result;
    }
}
