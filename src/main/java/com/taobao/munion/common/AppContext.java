package com.taobao.munion.common;

import android.content.Context;

/**
 * Holds the application Context that the ad request builders and the device helpers read.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();
    private Context context;

    public static AppContext getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        // Keeps the application context so no Activity is held. A null argument throws
        // NullPointerException.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        // Null until setContext runs.
        return context;
    }
}
