/*
 * Serves a session's cipher key for the DRM-key path. It logs the query parameters, reads
 * sessionID, drmKeyID and isRemote, finds the session in the registry that isRemote selects, and
 * returns the raw key bytes.
 */
package com.lanvezo.aplayer.httpservice.handler;

import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.web.server.HttpRequest;
import com.lanvezo.web.server.ResponseStatus;
import com.lanvezo.web.server.SegmentSink;
import com.lanvezo.aplayer.LiveSessionRegistry;
import com.lanvezo.aplayer.httplive.LiveSession;
import com.lanvezo.aplayer.httpservice.RequestHandler;

import java.util.Map;

/**
 * HTTP Server请求DRM Key分发器
 *
 */
public class DrmKeyHandler implements RequestHandler {

    private static final String TAG = "HTTPRequestDRMKeyHandler";

    @Override
    public SegmentSink handle(HttpRequest request) {

        Map parameters = request.getParameters();

        for (Object itemObj : parameters.keySet()) {
            String item = (String) itemObj;
            Log.i(TAG, String.format("[%s, %s]", item, parameters.get(item)));
        }

        String sessionID = (String) parameters.get("sessionID");
        String drmKeyID = (String) parameters.get("drmKeyID");
        String remote = (String) parameters.get("isRemote");
        // Only the exact string true selects the remote registry; a missing or any other value
        // selects the other registry.
        boolean isRemote = "true".equals(remote);
        SegmentSink result;
        // Missing IDs, an unknown session and an unknown key each yield the same NOT_FOUND
        // response with the body error, so the client cannot tell these cases apart.
        if (TextUtils.isEmpty(sessionID) || TextUtils.isEmpty(drmKeyID)) {
            result = new SegmentSink(ResponseStatus.NOT_FOUND, "application/octet-stream", "error");
            return result;
        }

        LiveSession session = LiveSessionRegistry.getInstance(isRemote).getSession(sessionID);
        if (null == session) {
            result = new SegmentSink(ResponseStatus.NOT_FOUND, "application/octet-stream", "error");
            return result;
        }

        byte[] buffer = session.getCipherKey(drmKeyID);
        if (null == buffer) {
            result = new SegmentSink(ResponseStatus.NOT_FOUND, "application/octet-stream", "error");
        } else {
            result = new SegmentSink(buffer);
        }
        return result;
    }
}
