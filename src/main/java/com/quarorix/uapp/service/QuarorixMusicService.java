/*
 * Keeps a foreground notification for the current song and hands song URLs to an AsyncSoundPlayer.
 * onCreate prepares the notification and registers MusicNotificationReceiver for the service's
 * action, and each onStart posts a MusicIntentTask carrying the start intent. showNotification
 * refreshes the notification from the intent extras and, when a songUrl is given, queues it on the
 * player, creating the player on first use. onDestroy unregisters the receiver and calls
 * stopPlayback, which queues a stop and reports state 0 for the song's post.
 */
package com.quarorix.uapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.quarorix.uapp.archive.PostPagerFragment;
import com.quarorix.uapp.music.MusicCompletionListener;
import com.quarorix.uapp.music.MusicPreparedListener;
import com.quarorix.uapp.widget.AsyncSoundPlayer;
import com.quarorix.uapp902514.R;

import java.util.HashMap;
import java.util.Map;

public class QuarorixMusicService extends Service {
    private BroadcastReceiver receiver;
    private NotificationManager notificationManager;
    private Notification notification;
    private AsyncSoundPlayer player;

    /**
     * Holds the headers sent with each song request; the map stays empty until setupPlayer adds
     * the Cookie entry.
     */
    Map requestHeaders = new HashMap();

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupNotification();
    }

    /**
     * Each part is created only while still null, so repeated calls keep one manager, one
     * notification and a single registered receiver. A failure is printed and leaves the missing
     * parts null.
     */
    void setupNotification() {
        try {
            if (notificationManager == null)
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notification == null) {
                notification = new Notification();
                notification.icon = R.drawable.music_notification;
            }
            if (receiver == null) {
                receiver = new MusicNotificationReceiver(this);
                IntentFilter intentFilter = new IntentFilter("com.quarorix.uapp.service.QuarorixMusicService");
                registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        // The intent is handled by a posted MusicIntentTask, so onStart returns before that work
        // runs later on the same thread's looper.
        new Handler().post(new MusicIntentTask(this, intent));
    }

    void showNotification(Intent intent, Context context) {
        try {
            // The notification is taken down here and reposted by startForeground below, which
            // reuses the same Notification object under id 5 for each song.
            stopForeground(true);
            String songUrl = intent.getStringExtra("songUrl");
            String postId = intent.getStringExtra("postId");
            String title = intent.getStringExtra("title");
            String description = intent.getStringExtra("description");

            // Tapping the notification broadcasts the service's action, and the receiver
            // registered in setupNotification picks it up.
            PendingIntent contentIntent = PendingIntent
                    .getBroadcast(context, 0, new Intent("com.quarorix.uapp.service.QuarorixMusicService"),
                            PendingIntent.FLAG_UPDATE_CURRENT);

            // With title "A" and description "B" the ticker reads "A-B"; with an empty description
            // it is just "A".
            notification.tickerText = TextUtils.isEmpty(description) ? title
                    : title + "-" + description;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = contentIntent;

            String prefix = getResources().getString(
                    R.string.music_description_prefix);
            notification.setLatestEventInfo(context, title,
                    TextUtils.isEmpty(description) ? prefix : prefix + "："
                            + description, contentIntent);
            startForeground(5, notification);

            // Without a songUrl only the notification changes, and the player is left as it is.
            if (!TextUtils.isEmpty(songUrl)) {
                if (player == null) {
                    setupPlayer();
                }

                // The post id reaches the prepared listener before play queues the command, so the
                // listener already holds the id of the song being loaded.
                MusicPreparedListener preparedListener = (MusicPreparedListener) player.getPreparedListener();
                preparedListener.setPostId(postId);

                player.play(context, Uri.parse(songUrl), false,
                        AudioManager.STREAM_MUSIC, requestHeaders);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        stopForeground(true);
        // The song stops with the service and shows as stopped on the pages.
        if (player != null)
            stopPlayback();
    }

    /**
     * Builds the player once and adds the Cookie header that later play calls send with each song
     * request.
     */
    private void setupPlayer() {
        if (player == null)
            try{
                player = new AsyncSoundPlayer("QuarorixMusicService");

                requestHeaders.put("Cookie", "MusicCDN=mp3.media.example");
                player.setCompletionListener(new MusicCompletionListener(this));
                player.setPreparedListener(new MusicPreparedListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Removes the notification, queues a stop and shows the song as stopped on the pages. The
     * player object is kept for the next song.
     */
    void stopPlayback() {
        stopForeground(true);

        releasePlayer();
        PostPagerFragment.notifyAudioState(MusicPreparedListener.getPostId(), 0);
    }

    /**
     * AsyncSoundPlayer.stop only queues a stop command, and only when the player is not already
     * stopped.
     */
    private void releasePlayer() {
        if (player != null)
            player.stop();
    }

}
