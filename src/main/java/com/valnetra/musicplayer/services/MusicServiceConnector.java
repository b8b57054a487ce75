/*
 * Binds to PlayMusicService through one static connection, keeps the bound instance in the public
 * static service field, and passes connect and disconnect events on to a caller's callback. bind
 * must come first: it stores the callback and sets the bound flag that unbind checks before
 * unbinding. unbind then also stops the service. All of this state is static, so every caller
 * shares it.
 */
package com.valnetra.musicplayer.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valnetra.musicplayer.core.Logger;

public class MusicServiceConnector {

    public static PlayMusicService service = null;

    private static ServiceConnection callback = null;
    private static boolean bound = false;

    private static ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder localBinder) {

            // The cast holds only for binders from PlayMusicService's LocalBinder. service is set
            // before the callback runs, so the callback can already use it.
            service = ((PlayMusicService.LocalBinder) localBinder).getService();

            if (callback != null) {
                callback.onServiceConnected(name, localBinder);
            }

            bound = true;
            Logger.info("ConnectionController", "PlayMusicService has connected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            if (callback != null) {
                callback.onServiceDisconnected(name);
            }

            bound = false;
            Logger.info("ConnectionController", "PlayMusicService has disconnected!");
        }


    };

    /**
     * Events stop being forwarded, but the connection stays bound.
     */
    public static void clearCallback() {
        callback = null;
    }

    public static void unbind(Context context) {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        // Runs whether or not a bind was recorded.
        stopMusicService(context);
    }

    public static synchronized boolean bind(Context context, ServiceConnection serviceConnection) {
        callback = serviceConnection;
        // Bound from here on, so an unbind before the connection arrives still unbinds.
        bound = context.bindService(new Intent(context, PlayMusicService.class), connection, Context.BIND_AUTO_CREATE);
        return bound;
    }

    private static void stopMusicService(Context context) {
        context.stopService(new Intent(context, PlayMusicService.class));
    }

}
