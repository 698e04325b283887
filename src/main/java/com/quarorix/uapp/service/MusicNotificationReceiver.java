/*
 * Broadcast receiver holding the music service; every broadcast it receives leads to the service's
 * stopPlayback.
 */
package com.quarorix.uapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification's tap (and any other stop broadcast): stops the music and shows the
 * song as stopped on the pages.
 */
class MusicNotificationReceiver extends BroadcastReceiver {
    final QuarorixMusicService service;

    MusicNotificationReceiver(QuarorixMusicService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are not inspected.
        service.stopPlayback();
    }
}
