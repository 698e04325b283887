/*
 * Completion listener for the music service's player. When the song ends, it sends the broadcast
 * with the action com.quarorix.uapp.service.QuarorixMusicService through the service's Context
 * instead of stopping the player here.
 */
package com.quarorix.uapp.music;

import android.content.Intent;
import android.media.MediaPlayer;

import com.quarorix.uapp.service.QuarorixMusicService;

/**
 * At the song's end, sends the service the same stop broadcast as its notification: the
 * notification goes, the player is released and the post shows as stopped.
 */
public class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
    final QuarorixMusicService service;

    public MusicCompletionListener(QuarorixMusicService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // VideoLauncher.start sends an Intent with the same action.
        service.sendBroadcast(new Intent("com.quarorix.uapp.service.QuarorixMusicService"));
    }
}
