/*
 * Local HTTP server that routes each request to the RequestHandler registered for its exact URI,
 * and picks its listening port when it starts.
 */
package com.lanvezo.aplayer.httpservice;

import android.util.Log;

import com.lanvezo.web.server.HttpRequest;
import com.lanvezo.web.server.HttpServerBase;
import com.lanvezo.web.server.SegmentSink;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Http Server 。主要用于返回播放器所需的索引文件、分段文件、key、其它数据或异常信息
 * 均是基于播放列表和ts分段
 *
 */
public class LocalHttpServer extends HttpServerBase {

    private static final String TAG = "HttpServer";

    /**
     * Keyed by path string; registering the same path a second time replaces the first handler.
     */
    private Map handlers = new HashMap();

    public LocalHttpServer() {
        super(7000);
    }

    /**
     * Logs and returns null when no handler is registered for the URI.
     */
    @Override
    public SegmentSink serve(HttpRequest request) {

        String requestURI = request.getUri();
        Log.i(TAG, "[uri]" + requestURI);

        RequestHandler handler = (RequestHandler) handlers.get(requestURI);
        if (null == handler) {
            Log.e(TAG, "handler == null");
            return null;
        }

        return handler.handle(request);
    }

    /**
     * Assigns the first free port PortManager finds before the base start runs; PortManager keeps
     * the same number, which the URL builders read.
     */
    @Override
    public void start() throws IOException {
        this.port = PortManager.getInstance().findFreePort();
        super.start();
    }

    public void registerHandler(String path, RequestHandler handler) {
        handlers.put(path, handler);
    }
}
