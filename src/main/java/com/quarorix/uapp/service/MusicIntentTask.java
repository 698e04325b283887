/*
 * Runnable that, when run, asks the music service to show its notification for the given intent,
 * passing the service itself as the Context.
 */
package com.quarorix.uapp.service;

import android.content.Intent;

class MusicIntentTask implements Runnable {
    final QuarorixMusicService service;
    final Intent intent;

    MusicIntentTask(QuarorixMusicService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        service.showNotification(intent, service);
    }
}
