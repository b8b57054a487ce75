/*
 * Turns the system's audio-becoming-noisy broadcast into a pause request to PlayMusicService.
 */
package com.valnetra.musicplayer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.valnetra.musicplayer.services.PlayMusicService;

// Asks the playback service to pause when audio output is about to become noisy.
public class BecomingNoisyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver is ignored.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Intent pauseIntent = new Intent(context, PlayMusicService.class);
            pauseIntent.setAction("com.valnetra.musicplayer.playmusicservice.pause");
            pauseIntent.putExtra("com.valnetra.musicplayer.playmusicservice.EXTRA_PLAYMUSIC",
                    "com.valnetra.musicplayer.playmusicservice.MUSICBECOMENOISY");
            // The pause action and the extra are strings that the service matches, so they have to
            // stay identical on both sides.
            context.startService(pauseIntent);
        }
    }

}
