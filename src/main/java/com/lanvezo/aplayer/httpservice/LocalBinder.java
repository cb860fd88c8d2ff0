/*
 * Hands bound clients in the same process the MyHTTPService instance it was created with.
 */
package com.lanvezo.aplayer.httpservice;

import android.os.Binder;

/**
 * bind的Service的绑定器
 *
 */

public class LocalBinder extends Binder {

    final MyHTTPService service;

    public LocalBinder(MyHTTPService s) {
        service = s;
    }

    public MyHTTPService getService() {
        return service;
    }
}
