/*
 * Android service that owns the local HTTP server: onCreate builds it, registers the M3U8, TS and
 * DRM-key handlers under the paths the URL builders use, and starts it on a new thread. It
 * registers itself as the server's state listener, tracks whether the server is running, restarts
 * it up to three times in a row when notified of an error, and forwards start and stop events to
 * one optional client listener.
 */
package com.lanvezo.aplayer.httpservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lanvezo.web.server.ServerStateListener;
import com.lanvezo.aplayer.httpservice.handler.DrmKeyHandler;
import com.lanvezo.aplayer.httpservice.handler.M3u8Handler;
import com.lanvezo.aplayer.httpservice.handler.TsHandler;

/**
 * 应用内 本地HTTP Server
 *
 */
public class MyHTTPService extends Service implements ServerStateListener {
    private static final String TAG = "MyHTTPService";

    private static final int MAX_RETRIES = 3;

    ServerStateListener listener;

    LocalHttpServer httpServer;

    private int errorCount = 0;
    private boolean running = false;

    private LocalBinder binder = new LocalBinder(this);

    private void startServerThread() {
        Thread serverThread = new Thread(new StartServerTask(this));
        serverThread.start();
    }

    /**
     * Setting the field to null makes any StartServerTask that runs later skip the start.
     */
    private void stopServer() {
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
    }

    /**
     * A listener set after the server has already started gets onStarted at once, so it does not
     * miss that event.
     */
    public void setListener(ServerStateListener l) {
        listener = l;
        if (running) {
            listener.onStarted();
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        httpServer = new LocalHttpServer();
        httpServer.setListener(this);
        httpServer.registerHandler("/requestM3U8.m3u8", new M3u8Handler());
        httpServer.registerHandler("/requestTS", new TsHandler());
        httpServer.registerHandler("/requestDRMKey", new DrmKeyHandler());

        startServerThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopServer();
    }

    /**
     * onStarted resets errorCount, so the three retries count only consecutive failures; after the
     * third failure the server stays down.
     */
    @Override
    public void onError() {
        Log.d(TAG, "onError");
        running = false;
        if (errorCount < MAX_RETRIES) {
            startServerThread();
            ++errorCount;
        }
    }

    @Override
    public void onStarted() {
        Log.d(TAG, "onStarted");
        running = true;
        errorCount = 0;
        if (null != listener) {
            listener.onStarted();
        }
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped");
        if (null != listener) {
            listener.onStopped();
        }
        running = false;
    }
}
