/*
 * Connects ShellPlayer to MyHTTPService once binding completes. It stores the service taken from
 * the LocalBinder and registers the player's service callback, which later triggers source
 * loading. On disconnect it clears the reference, so setDataSource waits instead of loading.
 */
package com.lanvezo.aplayer.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lanvezo.aplayer.httpservice.LocalBinder;

class ShellPlayerServiceConnection implements ServiceConnection {
    
    final ShellPlayer shellPlayer;
    
    ShellPlayerServiceConnection(ShellPlayer shellPlayer) {
        this.shellPlayer = shellPlayer;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("BesTVShellPlayer", "onServiceConnected");
        LocalBinder binder = (LocalBinder) service;
        shellPlayer.httpService = binder.getService();
        shellPlayer.httpService.setListener(shellPlayer.serviceCallback);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        shellPlayer.httpService = null;
    }
}
