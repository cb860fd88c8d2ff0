/*
 * Relays every broadcast it receives to one static listener, and drops the broadcast when none is
 * set.
 */
package com.lanvezo.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <PRE>
 * 电话侦听器
 * </PRE>
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances; assigning a new listener replaces the old one, and null
     * turns forwarding off.
     */
    public  static CallListener   callListener     = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callListener != null) {
            callListener.onReceive(context, intent);
        }
    }

}
