/*
 * Callback contract that CallReceiver forwards each received broadcast to.
 */
package com.lanvezo.player;

import android.content.Context;
import android.content.Intent;

/**
 * <PRE>
 * 电话侦听时的回调接口
 * </PRE>
 */
public interface CallListener {
	
    public void onReceive(Context context, Intent intent);

}
