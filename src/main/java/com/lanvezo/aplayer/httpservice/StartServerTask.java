/*
 * Runs the server start off the calling thread. It skips the start when the server field is null,
 * and reports an IOException to the service's client listener, if one is set.
 */
package com.lanvezo.aplayer.httpservice;

import java.io.IOException;

/**
 * 异步启动Server
 *
 */
class StartServerTask implements java.lang.Runnable {

    final MyHTTPService service;

    StartServerTask(MyHTTPService s) {
        service = s;
    }

    @Override
    public void run() {
        if (null != service.httpServer) {
            try {
                service.httpServer.start();
            } catch (IOException e) {
                e.printStackTrace();
                if (null != service.listener) {
                    service.listener.onError();
                }
            }
        }
    }
}
